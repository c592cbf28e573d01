/*
 * Mutable countdown of allowed retries that can be decremented and restored to its starting value.
 */
package norterex;

public class RetryCounter {

  public static final RetryCounter ZERO = new RetryCounter(0);
  private final int initial;
  private int remaining;

  public static RetryCounter create(int initial) {
    return new RetryCounter(initial);
  }

  public RetryCounter(int initial) {
    this.initial = initial;
    remaining = initial;
  }

  public void decrement() {
    remaining--;
  }

  public void reset() {
    remaining = initial;
  }

  /**
   * An initial of -1 means unlimited. Otherwise, with initial 2 this stays true after two
   * decrements (remaining 0) and turns false on the third.
   */
  public boolean hasRemaining() {
    return initial == -1 || remaining >= 0;
  }
}
