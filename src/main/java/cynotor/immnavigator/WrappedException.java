/*
 * Checked exception that carries another exception as its cause and adds nothing else.
 */
package cynotor.immnavigator;

final class WrappedException extends Exception {
	public WrappedException(final Exception e) {
		super(e);
	}
}
