package cynotor.immnavigator;

/**
 * Mutable holder for one roster entry; every field starts unset except the icon, which defaults to
 * the available drawable until setIcon is called.
 */
public final class Contact {

	private String label = null;
	private String name = null;
	private String address = null;
	private int icon = R.drawable.im_available;
	private String note = null;
	
	/**
	 * Starts false and only markResolved changes it; nothing here sets it back to false.
	 */
	private boolean resolved = false;

	/**
	 * Retrieve the label for this contact.
	 * 
	 * @return The label
	 */
	public final String getLabel() {
		return label;
	}

	public final void setIcon(final int icon) {
		this.icon = icon;
	}

	public final void setLabel(final String label) {
		this.label = label;
	}

	public final String getName() {
		return name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final String getAddress() {
		return address;
	}

	public final void setAddress(final String address) {
		this.address = address;
	}

	public final int getIcon() {
		return icon;
	}

	public final void setNote(final String note) {
		this.note = note;
	}

	public final String getNote() {
		return note;
	}

	/**
	 * Indicate that this {@link Contact} has been resolved.
	 */
	public final void markResolved() {
		resolved = true;
	}

	/**
	 * Returns <code>true</code> if {@link #markResolved} has been called, or
	 * <code>false</code> if not.
	 */
	public final boolean isResolved() {
		return resolved;
	}
}
