/*
 * Holds one chunk from RangeDiffer: a span from each of two range lists plus the shared span they
 * were aligned on, with flags telling whether each side span came from an actual range or was
 * projected across a gap.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ChunkMatch {
  private final Range first;
  private final Range second;
  private final Range third;
  private final boolean firstExact;
  private final boolean secondExact;

  public ChunkMatch(@NotNull Range first, @NotNull Range second, @NotNull Range third, boolean firstExact, boolean secondExact) {
    this.first = first;
    this.second = second;
    this.third = third;
    this.firstExact = firstExact;
    this.secondExact = secondExact;
    // Rejects a shared span taken from an exhausted cursor, whose positions are Integer.MAX_VALUE.
    Assertions.check(third.start >= 0);
    Assertions.check(third.end < Integer.MAX_VALUE);
  }

  public Range getFirst() {
    return this.first;
  }

  public Range getThird() {
    return this.third;
  }

  public Range getSecond() {
    return this.second;
  }

  public boolean isFirstExact() {
    return this.firstExact;
  }

  public boolean isSecondExact() {
    return this.secondExact;
  }

  @Override
  public String toString() {
    return first + "; " + second + "; " + third;
  }
}
