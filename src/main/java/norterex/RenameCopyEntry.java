/*
 * Immutable rename or copy source path with a similarity score from 0 to 100; toString gives the
 * path followed by, e.g., " 87 (copy)".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RenameCopyEntry {

	public RenameCopyEntry(@NotNull UnixPath path, int score, boolean copy) {
		// A score outside 0 to 100 fails this check at construction.
		Assertions.check(0 <= score && score <= 100);
		this.path = path;
		this.score = score;
		this.copy = copy;
	}

	private final UnixPath path;
	private final int score;
	private final boolean copy;

	@Override
	public String toString() {
		return path + " " + score + " (" + (copy ? "copy" : "rename") + ")";
	}

	@NotNull
	public UnixPath getPath() {
		return path;
	}

	/**
	 * Values between 0 (0%) and 100 (100%).
	 */
	public int getScore() {
		return score;
	}

	public boolean isCopy() {
		return copy;
	}
}
