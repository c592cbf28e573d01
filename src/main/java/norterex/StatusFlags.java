package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The working tree status of one file as a scan found it, with what kind of change it is.
 */
public final class StatusFlags {

	@NotNull
	private final FileStatusType type;
	private final boolean indexChange;
	private final boolean workTreeChange;
	private final boolean modeChange;
	private final boolean contentChange;

	/**
	 * @param indexChange    the index entry differs from HEAD
	 * @param workTreeChange the working tree file differs from the index
	 * @param modeChange     the executable bit differs
	 * @param contentChange  the content differs
	 */
	public StatusFlags(@NotNull FileStatusType type, boolean indexChange, boolean workTreeChange, boolean modeChange, boolean contentChange) {
		this.type = type;
		this.indexChange = indexChange;
		this.workTreeChange = workTreeChange;
		this.modeChange = modeChange;
		this.contentChange = contentChange;
	}

	@NotNull
	public FileStatusType getType() {
		return type;
	}

	public boolean isFileModeModified() {
		return modeChange;
	}

	public boolean isContentModified() {
		return contentChange;
	}

	/**
	 * @return whether the file differs from the index though neither its content nor its mode
	 * does, which leaves its line endings
	 */
	public boolean isEolModified() {
		return workTreeChange && !contentChange && !modeChange;
	}

	@Override
	public String toString() {
		return type + (indexChange ? " index" : "") + (workTreeChange ? " worktree" : "") + (modeChange ? " mode" : "") + (contentChange ? " content" : "");
	}
}
