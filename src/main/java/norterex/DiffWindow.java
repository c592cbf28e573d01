package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The part of two sequences the diff search currently works on. Positions in the window count
 * from 1; the bounds of the window are positions in the whole sequences, also counted from 1 and
 * inclusive, so an empty side has its end one before its start.
 */
public final class DiffWindow implements DiffSource {
  @NotNull
  private final DiffSource sequence;
  private int startA;
  private int endA;
  private int startB;
  private int endB;

  /**
   * A window over the whole of both sequences.
   */
  public DiffWindow(@NotNull DiffSource sequence) {
    this.sequence = sequence;
    setRange(1, sequence.getLeftLength(), 1, sequence.getRightLength());
  }

  public void setRange(int startA, int endA, int startB, int endB) {
    Assert.check(startA >= 1 && endA >= startA - 1 && endA <= sequence.getLeftLength());
    Assert.check(startB >= 1 && endB >= startB - 1 && endB <= sequence.getRightLength());
    this.startA = startA;
    this.endA = endA;
    this.startB = startB;
    this.endB = endB;
  }

  public int getStartA() {
    return startA;
  }

  public int getEndA() {
    return endA;
  }

  public int getStartB() {
    return startB;
  }

  public int getEndB() {
    return endB;
  }

  /**
   * The number of left lines in the window.
   */
  @Override
  public int getLeftLength() {
    return endA - startA + 1;
  }

  /**
   * The number of right lines in the window.
   */
  @Override
  public int getRightLength() {
    return endB - startB + 1;
  }

  /**
   * Whether the left line at window position {@code x} matches the right line at window
   * position {@code y}, both counted from 1.
   */
  @Override
  public boolean normalizedLinesEqual(int x, int y) throws DiffCancelledException {
    return sequence.normalizedLinesEqual(startA + x - 2, startB + y - 2);
  }
}
