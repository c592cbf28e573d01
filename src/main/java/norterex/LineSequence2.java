/*
 * Holds both sides of a line diff in the forms the diff code needs. create gives every line an
 * integer key from one StringIndexer, so lines that normalize alike on either side share a key.
 * For each side it then keeps only lines that are not blank, "{" or "}" as the compact sequence
 * the diff runs on, together with each kept line's raw index. linesEqual, normalizedLinesEqual,
 * sameLeftLine and sameRightLine call checkCancelled before comparing keys. rawLines, isLeftBlank,
 * isRightBlank and linesMatch work on raw line numbers.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LineSequence2 extends AbstractSequence implements ElementComparator, DiffLines {
	/**
	 * One more than the largest key among kept lines, and at least 1 because maxValue starts at 0.
	 */
	private final int alphabetSize;
	/**
	 * Keys of the kept lines only, forming the compact sequence.
	 */
	private final int[] leftUnique;
	/**
	 * Raw line index of each kept line, parallel to leftUnique.
	 */
	private final int[] leftLines;
	/**
	 * Key of every raw line, indexed by raw line number.
	 */
	private final int[] leftKeys;
	private final String[] leftTexts;
	private final int[] rightUnique;
	private final int[] rightLines;
	private final int[] rightKeys;
	private final String[] rightTexts;

	public static LineSequence2 create(@NotNull String[] left, @NotNull String[] right, @NotNull CancelChecker monitor) {
		if(left == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else if(right == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		} else if(monitor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
		} else {
			// The normalizer drops leading and trailing inline whitespace, collapses inner runs to
			// one space and lowercases, so "  Foo   Bar" and "foo bar" get the same key.
			StringIndexer indexer = new StringIndexer(new TextNormalizer(true, true, true));
			int[] leftKeys = new int[left.length];
			int[] rightKeys = new int[right.length];

			for(int i = 0; i < left.length; ++i) {
				leftKeys[i] = indexer.indexOf(left[i]);
			}

			for(int i = 0; i < right.length; ++i) {
				rightKeys[i] = indexer.indexOf(right[i]);
			}

			BlockSplit leftSplit = uniqueLines(left, leftKeys);
			BlockSplit rightSplit = uniqueLines(right, rightKeys);
			return new LineSequence2((int[])leftSplit.getFirst(), (int[])leftSplit.getSecond(), leftKeys, left, (int[])rightSplit.getFirst(), (int[])rightSplit.getSecond(), rightKeys, right, monitor);
		}
	}

	private LineSequence2(int[] leftUnique, int[] leftLines, int[] leftKeys, String[] leftTexts, int[] rightUnique, int[] rightLines, int[] rightKeys, String[] rightTexts, CancelChecker monitor) {
		super(monitor);
		this.alphabetSize = Math.max(maxValue(leftUnique), maxValue(rightUnique)) + 1;
		this.leftUnique = leftUnique;
		this.leftLines = leftLines;
		this.leftKeys = leftKeys;
		this.leftTexts = leftTexts;
		this.rightUnique = rightUnique;
		this.rightLines = rightLines;
		this.rightKeys = rightKeys;
		this.rightTexts = rightTexts;
	}

	@Override
	public int getAlphabetSize() {
		return this.alphabetSize;
	}

	@Override
	public int[] getLeftIds() {
		return this.leftUnique;
	}

	@Override
	public int[] getRightIds() {
		return this.rightUnique;
	}

	/**
	 * Counts kept lines only; getOldCount gives the raw line count.
	 */
	@Override
	public int getLeftCount() {
		return this.leftUnique.length;
	}

	@Override
	public int getRightCount() {
		return this.rightUnique.length;
	}

	@Override
	public boolean linesEqual(int index1, int index2) throws DiffCancelledException {
		// Takes indexes into the compact sequence, not raw line numbers.
		this.checkCancelled();
		return this.leftUnique[index1] == this.rightUnique[index2];
	}

	/**
	 * The raw lines of both sides, compared by their normalized keys, as the chunks of the diff
	 * give them: the slider moves those chunks over raw line numbers.
	 */
	public ElementComparator rawLines() {
		return new ElementComparator() {
			@Override
			public int getLeftCount() {
				return getOldCount();
			}

			@Override
			public int getRightCount() {
				return getNewCount();
			}

			@Override
			public boolean linesEqual(int leftIndex, int rightIndex) throws DiffCancelledException {
				return normalizedLinesEqual(leftIndex, rightIndex);
			}

			@Override
			public boolean sameLeftLine(int index1, int index2) throws DiffCancelledException {
				return LineSequence2.this.sameLeftLine(index1, index2);
			}

			@Override
			public boolean sameRightLine(int index1, int index2) throws DiffCancelledException {
				return LineSequence2.this.sameRightLine(index1, index2);
			}
		};
	}

	@Override
	public boolean normalizedLinesEqual(int index1, int index2) throws DiffCancelledException {
		this.checkCancelled();
		return this.leftKeys[index1] == this.rightKeys[index2];
	}

	@Override
	public boolean sameLeftLine(int index1, int index2) throws DiffCancelledException {
		this.checkCancelled();
		return this.leftKeys[index1] == this.leftKeys[index2];
	}

	@Override
	public boolean sameRightLine(int index1, int index2) throws DiffCancelledException {
		this.checkCancelled();
		return this.rightKeys[index1] == this.rightKeys[index2];
	}

	/**
	 * Yields one entry per raw line. Blank and brace lines get their classifyLine label, and the
	 * other lines keep what createMarks produced.
	 */
	@Override
	public String[] getLeftLines() {
		return normalizeLines(this.leftTexts);
	}

	@Override
	public String[] getRightLines() {
		return normalizeLines(this.rightTexts);
	}

	/**
	 * Maps an index in the compact sequence back to its raw line number.
	 */
	@Override
	public int getOldIndex(int index) {
		return this.leftLines[index];
	}

	@Override
	public int getNewIndex(int index) {
		return this.rightLines[index];
	}

	@Override
	public int getOldCount() {
		return this.leftKeys.length;
	}

	@Override
	public int getNewCount() {
		return this.rightKeys.length;
	}

	/**
	 * Only an empty string counts, so a line holding only spaces is not blank here, even though
	 * classifyLine treats it as whitespace.
	 */
	public boolean isLeftBlank(int line) {
		return this.leftTexts[line].length() == 0;
	}

	public boolean isRightBlank(int line) {
		return this.rightTexts[line].length() == 0;
	}

	// Closing braces only match when they are indented identically; everything else matches.
	public boolean linesMatch(int line1, int line2) {
		String text1 = this.leftTexts[line1];
		String text2 = this.rightTexts[line2];
		if(text1.trim().equals("}") && text2.trim().equals("}")) {
			return Objects.equals(text1, text2);
		} else {
			return true;
		}
	}

	private static String[] normalizeLines(String[] lines) {
		String[] result = DiffComputer.createMarks(lines.length);

		for(int i = 0; i < lines.length; ++i) {
			String text = classifyLine(lines[i]);
			if(text != null) {
				result[i] = text;
			}
		}

		return result;
	}

	/**
	 * Returns 0 for an empty array or one with no positive values.
	 */
	private static int maxValue(int[] array) {
		int max = 0;

		for(int value : array) {
			max = Math.max(max, value);
		}

		return max;
	}

	// Collects the ids and line indexes of all lines that are not blank or a lone brace.
	private static BlockSplit uniqueLines(String[] lines, int[] lineToId) {
		IntList ids = new IntList(lineToId.length);
		IntList indexes = new IntList(lineToId.length);

		for(int i = 0; i < lineToId.length; ++i) {
			String text = classifyLine(lines[i]);
			if(text == null) {
				ids.add(lineToId[i]);
				indexes.add(i);
			}
		}

		int[] idArray = ids.toArray();
		int[] indexArray = indexes.toArray();
		return new BlockSplit(idArray, indexArray);
	}

	@Nullable
	private static String classifyLine(String line) {
		if(line == null) {
			return "whitespace";
		} else {
			switch(line.trim()) {
			case "":
				return "whitespace";
			case "{":
				return "curly-brace-open";
			case "}":
				return "curly-brace-close";
			default:
				return null;
			}
		}
	}
}
