/*
 * Standard Base64 text of photo and avatar bytes, as char arrays: encode gives one unbroken line,
 * decode takes what encode gives. Hands on to the platform's codec; decode throws
 * IllegalArgumentException on bad input.
 */
package cynotor.immnavigator;

final class Base64 {
	static char[] encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP).toCharArray();
	}

	static byte[] decode(char[] text) {
		return android.util.Base64.decode(new String(text), android.util.Base64.DEFAULT);
	}
}
