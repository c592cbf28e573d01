/*
 * Holds the six commit-page options and persists each under its own key. readFrom passes the
 * current field value as the default, so a key missing from the source keeps the initializer
 * value. missing, monospaceFont and trimMessage start true; the others start false.
 * CommitOptionsPanel uses the getters and setters to move values to and from its checkboxes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CommitPreferences implements Persistable {
	private boolean missing = true;
	private boolean untracked;
	private boolean preferStaged;
	private boolean monospaceFont = true;
	private boolean messageLineLimits;
	private boolean trimMessage = true;

	/**
	 * Stores the flag behind the 'Remove missing files' checkbox, whatever the parameter is
	 * called.
	 */
	public void setMissing(boolean cleanDir) {
		this.missing = cleanDir;
	}

	public boolean getMissing() {
		return this.missing;
	}

	public boolean getUntracked() {
		return this.untracked;
	}

	public void setUntracked(boolean showUntracked) {
		this.untracked = showUntracked;
	}

	public boolean getPreferStaged() {
		return this.preferStaged;
	}

	public void setPreferStaged(boolean preferStaged) {
		this.preferStaged = preferStaged;
	}

	public boolean getMonospaceFont() {
		return this.monospaceFont;
	}

	public void setMonospaceFont(boolean terminalFont) {
		this.monospaceFont = terminalFont;
	}

	public boolean getMessageLineLimits() {
		return this.messageLineLimits;
	}

	public void setMessageLineLimits(boolean messageLimits) {
		this.messageLineLimits = messageLimits;
	}

	public boolean getTrimMessage() {
		return this.trimMessage;
	}

	public void setTrimMessage(boolean trimMessage) {
		this.trimMessage = trimMessage;
	}

	@Override
	public void writeTo(@NotNull ValueWriter output) {
		// Each key written here is read back under the same name in readFrom, which matches by key
		// rather than by position.
		output.putBoolean("missing", this.missing);
		output.putBoolean("untracked", this.untracked);
		output.putBoolean("monospaceFont", this.monospaceFont);
		output.putBoolean("messageLineLimits", this.messageLineLimits);
		output.putBoolean("preferStaged", this.preferStaged);
		output.putBoolean("trimMessage", this.trimMessage);
	}

	@Override
	public void readFrom(@NotNull ValueReader source) throws DataException {
		// For example, a source without "trimMessage" leaves trimMessage at its current value,
		// true for a fresh instance.
		this.missing = source.getBoolean("missing", this.missing);
		this.untracked = source.getBoolean("untracked", this.untracked);
		this.monospaceFont = source.getBoolean("monospaceFont", this.monospaceFont);
		this.messageLineLimits = source.getBoolean("messageLineLimits", this.messageLineLimits);
		this.preferStaged = source.getBoolean("preferStaged", this.preferStaged);
		this.trimMessage = source.getBoolean("trimMessage", this.trimMessage);
	}
}
