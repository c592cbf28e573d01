/*
 * Holds two line lists as arrays for comparison, keeping raw lines for display and a normalized
 * copy of each for matching. createSequence feeds only the normalized arrays, with the caller's
 * cancel checker, to LineSequence2. The length getters report the normalized arrays, which have
 * the same sizes as the raw ones, while getLeftLine and getRightLine return raw lines by index.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class DiffLists implements TextSequence {
  private final String[] left;
  private final String[] right;
  private final String[] normalizedLeft;
  private final String[] normalizedRight;

  public DiffLists(@NotNull List leftLines, @NotNull List rightLines) {
    if (leftLines == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (rightLines == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    // toArray into a String array throws ArrayStoreException if a list holds a non-String element.
    this.left = (String[])leftLines.toArray(new String[leftLines.size()]);
    this.right = (String[])rightLines.toArray(new String[rightLines.size()]);
    this.normalizedLeft = normalize(this.left);
    this.normalizedRight = normalize(this.right);
  }

  @Override
  @NotNull
  public LineSequence2 createSequence(@NotNull CancelChecker checker) {
    if (checker == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    LineSequence2 sequence = LineSequence2.create(this.normalizedLeft, this.normalizedRight, checker);
    if (sequence == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return sequence;
  }

  @Override
  public int getLeftLength() {
    return this.normalizedLeft.length;
  }

  @Override
  public int getRightLength() {
    return this.normalizedRight.length;
  }

  @Override
  @NotNull
  public String getLeftLine(int index) {
    // An index outside the array throws ArrayIndexOutOfBoundsException; a null line throws
    // IllegalStateException.
    String line = this.left[index];
    if (line == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return line;
  }

  @Override
  @NotNull
  public String getRightLine(int index) {
    String line = this.right[index];
    if (line == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return line;
  }

  @NotNull
  private static String[] normalize(@NotNull String[] lines) {
    if (lines == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // One normalizer, with all three flags set, is shared by every line of the array.
    TextNormalizer normalizer = new TextNormalizer(true, true, true);
    String[] normalized = new String[lines.length];

    for (int i = 0; i < lines.length; ++i) {
      // Normalized line by line, so index i in both arrays refers to the same line.
      normalized[i] = normalizer.normalize(lines[i]);
    }

    if (normalized == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return normalized;
  }
}
