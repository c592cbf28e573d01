/*
 * Immutable output line flagged as error or command; info text added through OutputGroup.addInfo
 * is also flagged as command.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class OutputLine {
	private final String text;
	private final boolean isError;
	private final boolean isCommand;

	public OutputLine(@NotNull String text, boolean isError, boolean isCommand) {
		// Tabs and carriage returns become spaces so that each line renders as one row.
		this.text = text.replace('\t', ' ').replace('\r', ' ');
		this.isError = isError;
		this.isCommand = isCommand;
	}

	/**
	 * Command lines get "$ " and error lines "! "; a line flagged as both is treated as a command.
	 */
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		if (isCommand) {
			buffer.append("$ ");
		} else if (isError) {
			buffer.append("! ");
		}
		buffer.append(text);
		return buffer.toString();
	}

	public String getText() {
		return text;
	}

	public boolean isError() {
		return isError;
	}

	boolean isCommand() {
		return isCommand;
	}
}
