/*
 * Finds runs of right lines that resemble one left line, using a whitespace-insensitive character
 * diff. match seeds on each right line, then grows each accepted seed backward and forward while
 * the score beats 0.75 of the seed score, recording the run as a ConnectorMatch. similarity diffs
 * the joined lines, marks unchanged characters in bit sets, and measures their density over the
 * matched lines.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class TextDiffAligner implements OriginMatcher {
	private final double threshold;
	private final double ratio;
	private final int searchWindow;

	/**
	 * A threshold of 0.6 is the minimum score for a seed pair and for similarity to return a
	 * value; the 50 is stored as searchWindow.
	 */
	public static TextDiffAligner createDefault() {
		return new TextDiffAligner(0.6d, 50);
	}

	private TextDiffAligner(double threshold, int searchWindow) {
		this.threshold = threshold;
		this.ratio = 0.75d;
		this.searchWindow = searchWindow;
	}

	@Override
	public List match(List left, int n, List right, SourcedPath path, int window, int n2) throws IOException {
		List result = new ArrayList();
		int i = 0;
		while (i < right.size()) {
			// A seed pair already inside a recorded run on both sides is skipped, so the same
			// region is not recorded twice.
			if (TextDiffAligner.overlapsExisting(n, i, result)) {
				++i;
				continue;
			}
			// The single-line pair is scored first, and null means the diff score fell below
			// threshold. With the default 0.6, a pair scoring 0.55 is skipped.
			Double similarity = TextDiffAligner.similarity(left.subList(n, n + 1), right.subList(i, i + 1), this.threshold);
			if (similarity == null || similarity < this.threshold) {
				++i;
				continue;
			}
			Double similarityMax = similarity;
			int leftSnippet = n;
			int rightSnippet = i;
			// Backward growth: j stops at min(n, i), so no index goes below 0. Every j whose score
			// beats 0.75 times the seed score moves the start, so the farthest such j wins; with a
			// seed of 0.8 the bar is 0.6.
			int maxSearch = Math.min(n, i);
			for (int j = 1; j <= maxSearch; ++j) {
				Double curSimilarity = TextDiffAligner.similarity(left.subList(n - j, n + 1), right.subList(i - j, i + 1), this.threshold);
				if (curSimilarity == null)
					continue;
				if (curSimilarity > this.ratio * similarity) {
					leftSnippet = n - j;
					rightSnippet = i - j;
					similarityMax = curSimilarity;
				}
			}
			int leftMax = n;
			int rightMax = i;
			// Forward growth starts from the chosen start lines and keeps n + j and i + j inside
			// both lists. The last qualifying j sets the end, and similarityMax holds the score of
			// the last accepted extension.
			int maxSearch2 = Math.min(right.size() - i, left.size() - n);
			for (int j = 1; j < maxSearch2; ++j) {
				Double curSimilarity = TextDiffAligner.similarity(left.subList(leftSnippet, n + j + 1), right.subList(rightSnippet, i + j + 1), this.threshold);
				if (curSimilarity == null)
					continue;
				if (curSimilarity > this.ratio * similarity) {
					leftMax = n + j;
					rightMax = i + j;
					similarityMax = curSimilarity;
				}
			}
			// Columns run from 0 to the last character of each end line, and the seed pair n and i
			// is stored alongside the span.
			result.add(new ConnectorMatch(leftSnippet, 0, leftMax, ((String)left.get(leftMax)).length() - 1, n, rightSnippet, 0, rightMax, ((String)right.get(rightMax)).length() - 1, i, similarityMax));
			++i;
		}
		return result;
	}

	/**
	 * Returns null when the coarse range score is under threshold. Otherwise it returns the lower
	 * of the two sides' unchanged-character densities over the matched lines. A
	 * DiffCancelledException is rethrown as IOException.
	 */
	@Nullable
	private static Double similarity(List left, List right, double threshold) throws IOException {
		BlockSplit leftBlockSplit = TextDiffAligner.concatWithOffsets(left);
		BlockSplit rightBlockSplit = TextDiffAligner.concatWithOffsets(right);
		String leftBlock = (String)leftBlockSplit.getFirst();
		int leftBlockLength = leftBlock.length();
		String rightBlock = (String)rightBlockSplit.getFirst();
		int rightBlockLength = rightBlock.length();
		StringSequence sequence = new StringSequence(leftBlock, rightBlock, CancelChecker.DUMMY);
		DiffComputer computer = new DiffComputer(sequence, new SequenceComparator(sequence));
		List diffChunks = null;
		try {
			List initialChunks = computer.compute();
			diffChunks = new DiffSlider(sequence, SlidePreference.JOIN_DOWNMOST).slide(initialChunks);
		} catch (DiffCancelledException e) {
			throw new IOException(e);
		}
		// Both bit sets start fully set, with one bit per character of the joined text. Each chunk
		// then clears its old and new spans with end indices treated as inclusive, so the
		// remaining set bits mark unchanged characters.
		BitSet unchangedLeftLines = new BitSet(leftBlockLength);
		unchangedLeftLines.set(0, leftBlockLength);
		BitSet unchangedRightLines = new BitSet(rightBlockLength);
		unchangedRightLines.set(0, rightBlockLength);

		for (DiffChunk diffChunk : (List<DiffChunk>)diffChunks) {
			int startA = diffChunk.getStartOld();
			int endA = diffChunk.getEndOld();
			int startB = diffChunk.getStartNew();
			int endB = diffChunk.getEndNew();
			unchangedLeftLines.clear(startA, endA + 1);
			unchangedRightLines.clear(startB, endB + 1);
		}
		IndexMapping map = new IndexMapping(diffChunks, leftBlockLength);
		BitSetRange leftRange = new BitSetRange(0, leftBlockLength, rightBlockLength, 0x3FFFFFFF, unchangedLeftLines, unchangedRightLines, map);
		BitSetRange rightRange = new BitSetRange(0, leftBlockLength, rightBlockLength, 0x3FFFFFFF, unchangedLeftLines, unchangedRightLines, map);
		// score takes the lower of the two set-bit fractions from the range. A range with nothing
		// scanned or an empty window scores 0 and is rejected by any positive threshold.
		if (TextDiffAligner.score(leftRange) < threshold)
			return null;
		int leftStartIndex = leftRange.getStart();
		int rightStartIndex = leftRange.getWindowStart();
		int leftEndIndex = rightRange.getStart() + rightRange.getScanned() - 1;
		int rightEndIndex = rightRange.getWindowStart() + rightRange.getWindowCount() - 1;
		BlockSplit leftFromTo = TextDiffAligner.sliceRange(leftStartIndex, leftEndIndex, leftBlockSplit);
		BlockSplit rightFromTo = TextDiffAligner.sliceRange(rightStartIndex, rightEndIndex, rightBlockSplit);
		int firstLeftIndex = (Integer)leftFromTo.getFirst();
		int lastLeftIndex = (Integer)leftFromTo.getSecond();
		int firstRightIndex = (Integer)rightFromTo.getFirst();
		int lastRightIndex = (Integer)rightFromTo.getSecond();
		// Example: a left span of characters 2..5 with 3 unchanged scores 0.75; if the right side
		// scores 0.9, the result is 0.75.
		double leftScore = TextDiffAligner.density(TextDiffAligner.startOffset(firstLeftIndex, (int[])leftBlockSplit.getSecond()), TextDiffAligner.endOffset(lastLeftIndex, (int[])leftBlockSplit.getSecond()), unchangedLeftLines);
		double rightScore = TextDiffAligner.density(TextDiffAligner.startOffset(firstRightIndex, (int[])rightBlockSplit.getSecond()), TextDiffAligner.endOffset(lastRightIndex, (int[])rightBlockSplit.getSecond()), unchangedRightLines);
		return Math.min(leftScore, rightScore);
	}

	/**
	 * True when left index n and right index n2 both fall inside the inclusive spans of some
	 * recorded match.
	 */
	private static boolean overlapsExisting(int n, int n2, List connectorMatches) {
		for (ConnectorMatch connectorMatch : (List<ConnectorMatch>)connectorMatches) {
			if (connectorMatch.getLeftStart() > n || n > connectorMatch.getLeftEnd() || connectorMatch.getRightStart() > n2 || n2 > connectorMatch.getRightEnd())
				continue;
			return true;
		}
		return false;
	}

	private static int startOffset(int n, int[] offsets) {
		return n == 0 ? 0 : offsets[n - 1] + 1;
	}

	private static int endOffset(int n, int[] offsets) {
		return offsets[n];
	}

	/**
	 * Fraction of set bits over the inclusive range n..n2; for 2..3 with one bit set the result is
	 * 0.5.
	 */
	private static double density(int n, int n2, BitSet set) {
		int setBits = 0;
		for (int i = n; i <= n2; ++i)
			setBits += set.get(i) ? 1 : 0;
		return (double)setBits / (double)(n2 - n + 1);
	}

	private static double score(BitSetRange range) {
		int scanned = range.getScanned();
		int window = range.getWindowCount();
		if (scanned == 0 || window == 0) {
			return 0.0d;
		}
		double a = (double)range.getSetCount() / (double)scanned;
		double b = (double)range.getSecondSetCount() / (double)window;
		return Math.min(a, b);
	}

	/**
	 * Removes every character that Character.isWhitespace accepts, so spacing and indentation
	 * changes do not lower similarity.
	 */
	private static String stripWhitespace(String line) {
		StringBuilder stripped = new StringBuilder();
		for (int i = 0; i < line.length(); ++i) {
			char ch = line.charAt(i);
			if (Character.isWhitespace(ch))
				continue;
			stripped.append(ch);
		}
		return stripped.toString();
	}

	/**
	 * Joins the stripped lines and records each line's last-character index. "a b" and "cd" give
	 * "abcd" with offsets [1, 3]; a line that strips to nothing repeats the previous offset, or
	 * gets -1 if it comes first.
	 */
	private static BlockSplit concatWithOffsets(List source) {
		StringBuilder result = new StringBuilder();
		List offsets = new ArrayList();
		for (String line : (List<String>)source) {
			result.append(TextDiffAligner.stripWhitespace(line));
			offsets.add(result.length() - 1);
		}
		int[] offsetsA = new int[offsets.size()];
		for (int i = 0; i < offsets.size(); ++i)
			offsetsA[i] = (Integer)offsets.get(i);
		return new BlockSplit(result.toString(), offsetsA);
	}

	/**
	 * Maps a character span to line indices. The start line is the first whose end offset exceeds
	 * start, and the scan stops at the first line whose end offset exceeds end. The end line is
	 * the last line reached, counting that stopping line only when it is also the start line; when
	 * no start is found, both indices are 0.
	 */
	private static BlockSplit sliceRange(int start, int end, BlockSplit lines) {
		int startIndex = -1;
		int endIndex = -1;
		int[] lineOffsets = (int[])lines.getSecond();
		for (int i = 0; i < lineOffsets.length; ++i) {
			int offset = lineOffsets[i];
			if (startIndex == -1 && offset > start) {
				startIndex = i;
				endIndex = i;
			}
			if (end < offset) break;
			endIndex = i;
		}
		if (startIndex == -1) {
			endIndex = 0;
			startIndex = 0;
		}
		return new BlockSplit(startIndex, endIndex);
	}
}
