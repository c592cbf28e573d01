/*
 * Branch-tree node for one remote. Its label and name come from the remote's description, and
 * render adds the URL in the info color. setPosition stores the value that render later passes to
 * CategoryNode.appendLabel.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteEntry implements GroupItem {
	private RemoteUrlEntry remote;
	private int mode;

	public RemoteEntry(@NotNull RemoteUrlEntry remote) {
		if (remote == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		this.remote = remote;
	}

	@Override
	public String getText() {
		return this.remote.getDescription();
	}

	/**
	 * Returns the fixed REMOTES_INDEX from BranchTreeBuilder for every remote.
	 */
	@Override
	public int count() {
		return BranchTreeBuilder.REMOTES_INDEX;
	}

	@Nullable
	@Override
	public SortOrder sortOrder() {
		return null;
	}

	@Override
	public String toString() {
		return "Remote " + this.getText();
	}

	/**
	 * All three arguments are required. The label is drawn with the stored position, then the URL
	 * unless the system property debug.hideRemoteEntryInfo is true.
	 */
	@Override
	public void render(@NotNull Context context, @NotNull TextAttributes text, @NotNull DateFormatSource dateFormat) {
		if (context == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (text == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		if (dateFormat == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		CategoryNode.appendLabel(this, this.mode, text);
		boolean hideInfo = SystemProps.getBooleanProperty("debug.hideRemoteEntryInfo", false);
		if (!hideInfo)
			text.appendColored(" - " + this.remote.getUrlString(), Themes.info);
	}

	/**
	 * Only validates its arguments; nothing is appended after the entry.
	 */
	@Override
	public void renderEnd(@NotNull Context context, @NotNull TextAttributes text, @NotNull DateFormatSource dateFormat) {
		if (context == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (text == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		if (dateFormat == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
	}

	@Override
	public String name() {
		return this.remote.getDescription();
	}

	@Override
	public void setPosition(int n) {
		this.mode = n;
	}

	/**
	 * remote is assigned only by the constructor and setRemote, which both reject null, so this
	 * check does not trigger through them.
	 */
	@NotNull
	public RemoteUrlEntry getRemote() {
		RemoteUrlEntry remote = this.remote;
		if (remote == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return remote;
	}

	public void setRemote(@NotNull RemoteUrlEntry n) {
		if (n == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		this.remote = n;
	}

	/**
	 * Mode starts at 0, so an entry that was never positioned counts as default.
	 */
	public boolean isModeDefault() {
		return this.mode == 0;
	}
}
