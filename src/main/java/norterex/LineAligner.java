package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps the lines of one blamed file version to the lines of another, through a common base
 * version when there is one, by diffing the versions' line hashes.
 */
final class LineAligner {

	@NotNull private final FileLineMapping mapping;

	private LineAligner(@NotNull FileLineMapping mapping) {
		this.mapping = mapping;
	}

	/**
	 * Returns null when a version is not held line by line (a lazy file), so its lines cannot be
	 * matched; without a base, an empty text is the base.
	 */
	@Nullable
	static LineAligner create(@NotNull DockTreeNode source, @NotNull DockTreeNode target, @Nullable DockTreeNode base) {
		if (source.isLazy() || target.isLazy() || (base != null && base.isLazy())) {
			return null;
		}

		final LineSequence baseText = base != null ? linesOf(base) : new LineSequence();
		return new LineAligner(FileLineMapping.create(linesOf(source), linesOf(target), baseText));
	}

	/**
	 * Maps a line of the file version at one path to the version at another path, both held by
	 * the tree; null when the versions cannot be matched or the line has no counterpart.
	 */
	@Nullable
	static Integer findMatch(@NotNull Node2 tree, int line, @NotNull SourcedPath from, @NotNull SourcedPath to) {
		final LineAligner aligner = create(Assertions.checkNotNull(tree.find(from)), Assertions.checkNotNull(tree.find(to)), null);
		return aligner != null ? aligner.mapLine(line) : null;
	}

	/**
	 * The 0-based line of the target that the given source line maps to; null when it has no
	 * counterpart there.
	 */
	@Nullable
	Integer mapLine(int line) {
		return mapping.mapLine(line);
	}

	@NotNull
	private static LineSequence linesOf(@NotNull DockTreeNode node) {
		final LineSequence lines = new LineSequence();
		for (int i = 0; i < node.getChildCount(); i++) {
			lines.add(Assertions.checkNotNull(node.getChild(i).getHash()));
		}
		return lines;
	}
}
