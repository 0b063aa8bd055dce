package cynotor.immnavigator;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Lets folders and image files through, for the SD-card avatar browser.
 */
final class DirectoryFilter implements FileFilter {
	private static final String[] imageTypes = { ".jpg", ".jpeg", ".png", ".gif", ".bmp" };

	public final boolean accept(File file) {
		if (file.isDirectory())
			return true;
		String name = file.getName().toLowerCase(Locale.US);
		for (int i = 0; i < imageTypes.length; i++)
			if (name.endsWith(imageTypes[i]))
				return true;
		return false;
	}
}
