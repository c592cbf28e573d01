package norterex;

/**
 * A background color options, as passed to HiddenFilesLabel and Refreshable6.
 */
public interface BackgroundColorOptions {

	/** Whether rows of the file table are drawn with their status background colour. */
	boolean isUseBackgroundColorInFileTable();
}
