/*
 * Interface for storing, reading back and clearing an array of string entries.
 */
package cynotor.immnavigator;

public interface TokenStore {
	void setEntries(String[] entries);

	String[] getEntries();

	void clear();
}
