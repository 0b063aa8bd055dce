/*
 * Serializable named boolean flag. The label is fixed at construction, while the enabled state can
 * be changed later through setEnabled.
 */
package cynotor.immnavigator;

import java.io.Serializable;

public final class SavedFlag implements Serializable {

	private String label;
	private boolean enabled;

	public SavedFlag(String label, boolean enabled) {
		this.label = label;
		this.enabled = enabled;
	}

	public final String getLabel() {
		return label;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled() {
		return enabled;
	}

}
