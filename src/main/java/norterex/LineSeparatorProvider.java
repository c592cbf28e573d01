package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Something that can provide a "default" {@link LineSeparator} to use when writing, usually in cases of new files.
 */
public interface LineSeparatorProvider {
	/**
	 * The default {@link LineSeparator} to use when creating a new file.
	 * Can be <tt>null</tt> if this wish is not available.
	 */
	@Nullable
	LineSeparator getLineSeparator();
}
