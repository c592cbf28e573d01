package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One line of a unified-diff hunk: its text and whether it belongs to the old file, the new file
 * or both (a context line).
 */
public final class PatchLine {
	private final boolean inOriginal;
	private final boolean inRevised;
	@NotNull
	private final String content;

	public PatchLine(boolean inOriginal, boolean inRevised, @NotNull String content) {
		this.inOriginal = inOriginal;
		this.inRevised = inRevised;
		this.content = content;
	}

	public boolean existsInOriginal() {
		return inOriginal;
	}

	public boolean existsInRevised() {
		return inRevised;
	}

	/**
	 * The text of the line without its leading marker.
	 */
	@NotNull
	public String getContent() {
		return content;
	}
}
