package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The blocks of the left side of a two-sided diff, each with the right block it is linked to:
 * the pairs of line ranges that vertical scrolling keeps side by side.
 */
public class AbstractPanelPairs {
	/** No blocks: lines map one to one. */
	public static final AbstractPanelPairs EMPTY = new AbstractPanelPairs();

	private final List<LinkedBlock> leftBlocks;

	private AbstractPanelPairs() {
		this.leftBlocks = Collections.emptyList();
	}

	public AbstractPanelPairs(@NotNull DiffLineList leftLines) {
		this.leftBlocks = new ArrayList<>();
		for (Object item : leftLines) {
			LinkedBlock block = (LinkedBlock) item;
			if (block.getLinked() != null) {
				this.leftBlocks.add(block);
			}
		}
	}

	/**
	 * Maps a line of the source pane onto the line of the target pane that stands beside it: the
	 * line keeps its relative position inside its block. Lines outside every block keep their
	 * number.
	 */
	public int mapLine(int line, @NotNull DiffEditorBase source, boolean sourceIsLeft, @NotNull DiffEditorBase target) {
		for (LinkedBlock left : this.leftBlocks) {
			LinkedBlock sourceBlock = sourceIsLeft ? left : left.getLinked();
			LinkedBlock targetBlock = sourceIsLeft ? left.getLinked() : left;
			Integer sourceStart = source.getModel().startOf(sourceBlock);
			Integer sourceEnd = source.getModel().endOf(sourceBlock);
			Integer targetStart = target.getModel().startOf(targetBlock);
			Integer targetEnd = target.getModel().endOf(targetBlock);
			if (sourceStart == null || sourceEnd == null || targetStart == null || targetEnd == null) {
				continue;
			}
			if (sourceStart <= line && line < sourceEnd) {
				return ScrollSynchronizer.interpolate(line, sourceStart, sourceEnd, targetStart, targetEnd);
			}
		}
		return line;
	}
}
