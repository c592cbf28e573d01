/*
 * Computes matched line blocks between a left and a right text. buildBlocks asks the source for a
 * LineSequence2 and runs DiffComputer over it, with a size limit when useLimit is set. It slides
 * the chunks with a preference cascade that includes BlockComparator, then lets GapFiller add
 * chunks for differing lines in the spaces between them. When refine is set, it also merges chunks
 * separated only by blank lines. getBlocks turns those chunks into DiffLineRange values. Each call
 * repeats the whole computation, because the instance holds only configuration.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BlockDiffer {
	private static final Logger2 logger = LoggerFactory.getLogger("sc.compare.sequence");
	private final TextSequence source;
	private final TextNormalizer normalizer;
	private final CancelChecker monitor;
	/**
	 * Decides whether DiffComputer receives a computed limit or runs without one.
	 */
	private final boolean useLimit;
	/**
	 * Enables mergeAdjacent as the last step of buildBlocks.
	 */
	private final boolean refine;

	/**
	 * Wraps the two lists in DiffLists and uses CancelChecker.DUMMY as the monitor.
	 */
	public static BlockDiffer create(@NotNull List left, @NotNull List right, @NotNull TextNormalizer normalizer, boolean useLimit, boolean refine) {
		if(left == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else if(right == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		} else if(normalizer == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
		} else {
			DiffLists lists = new DiffLists(left, right);
			return new BlockDiffer(lists, normalizer, CancelChecker.DUMMY, useLimit, refine);
		}
	}

	/**
	 * The public constructor always enables the limit.
	 */
	public BlockDiffer(@NotNull TextSequence source, @NotNull TextNormalizer normalizer, @NotNull CancelChecker monitor, boolean refine) {
		// the delegated constructor performs the same null checks
		this(source, normalizer, monitor, true, refine);
	}

	private BlockDiffer(@NotNull TextSequence source, @NotNull TextNormalizer normalizer, @NotNull CancelChecker monitor, boolean useLimit, boolean refine) {
		if(source == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else if(normalizer == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		} else if(monitor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
		} else {
			this.source = source;
			this.normalizer = normalizer;
			this.monitor = monitor;
			this.useLimit = useLimit;
			this.refine = refine;
		}
	}

	@NotNull
	public List getBlocks() throws DiffCancelledException {
		List blocks = toBlockSpans(this.buildBlocks());
		if(blocks == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		} else {
			return blocks;
		}
	}

	@NotNull
	public List buildBlocks() throws DiffCancelledException {
		logger.info("Starting building blocks");
		LineSequence2 sequence = this.source.createSequence(this.monitor);
		DiffEngine me = new DiffEngine(sequence, sequence, new DiffOptions(true), this.monitor);
		DiffComputer computer;
		if(this.useLimit) {
			// The 256 floor dominates until the combined count of kept lines exceeds 256^2.5,
			// which is 1,048,576. Example: 1000 + 1000 lines gives 2000^0.4 ≈ 20, so the limit is
			// 256. The counts are those of LineSequence2, which leave out blank and lone-brace
			// lines.
			int limit = Math.max(256, (int)Math.pow((double)(sequence.getLeftCount() + sequence.getRightCount()), 0.4D));
			computer = new DiffComputer(me, me, limit);
		} else {
			computer = new DiffComputer(me, me);
		}

		List diff = computer.compute();
		logger.info("Blocks built");
		// BlockComparator gets the same sequence so it can inspect the raw line texts when
		// comparing slide positions.
		SlidePreference pref = SlidePreference.cascade(SlidePreference.JOIN, new BlockComparator(sequence));
		// The slider works on rawLines, which covers every line including blank and brace lines,
		// while the diff above ran on the compact sequence.
		DiffSlider slider = new DiffSlider(sequence.rawLines(), pref);
		List slidedDiff = slider.slide(diff);
		// After sliding, the gaps between chunks are compared line by line and their differing
		// runs become chunks as well.
		List matched = GapFiller.fillGaps(slidedDiff, this.source, this.normalizer);
		if(this.refine) {
			matched = mergeAdjacent(matched, this.source);
		}

		logger.info("Blocks refined");
		List result = matched;
		if(matched == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		} else {
			return result;
		}
	}

	// Joins consecutive chunks that are separated only by blank lines on both sides.
	private static List mergeAdjacent(List chunks, TextSequence source) {
		ArrayList result = new ArrayList();
		Iterator iter = chunks.iterator();

		while(iter.hasNext()) {
			DiffChunk chunk = (DiffChunk)iter.next();
			if(result.isEmpty()) {
				result.add(chunk);
			} else {
				DiffChunk last = (DiffChunk)result.get(result.size() - 1);
				boolean merge = true;

				int endOld;
				// endOld serves here only as the scan index over the left lines between the two
				// chunks.
				for(endOld = last.getEndOld() + 1; endOld < chunk.getStartOld(); ++endOld) {
					if(!source.getLeftLine(endOld).trim().isEmpty()) {
						merge = false;
						break;
					}
				}

				for(endOld = last.getEndNew() + 1; endOld < chunk.getStartNew(); ++endOld) {
					if(!source.getRightLine(endOld).trim().isEmpty()) {
						merge = false;
						break;
					}
				}

				if(merge) {
					result.remove(result.size() - 1);
					// endOld is reassigned from scan index to the later chunk's end. The merged
					// chunk keeps the earlier chunk's text and starts.
					endOld = chunk.getEndOld();
					int endNew = chunk.getEndNew();
					DiffChunk merged = new DiffChunk(last.getText(), last.getStartOld(), endOld, last.getStartNew(), endNew);
					result.add(merged);
				} else {
					result.add(chunk);
				}
			}
		}

		return result;
	}

	@NotNull
	private static List toBlockSpans(List diff) {
		// Only the four boundaries of each chunk are copied; the chunk text is dropped.
		ArrayList blocks = new ArrayList();
		Iterator iter = diff.iterator();

		while(iter.hasNext()) {
			DiffChunk chunk = (DiffChunk)iter.next();
			int startOld = chunk.getStartOld();
			int endOld = chunk.getEndOld();
			int startNew = chunk.getStartNew();
			int endNew = chunk.getEndNew();
			blocks.add(new DiffLineRange(startOld, endOld, startNew, endNew));
		}

		if(blocks == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		} else {
			return blocks;
		}
	}
}
