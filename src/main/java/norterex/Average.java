/*
 * Accumulates int samples into a count and a sum; average returns the given default when nothing
 * was added.
 */
package norterex;

class Average {
  int count;
  int sum;
  private int max = Integer.MIN_VALUE;

  public void add(int delta) {
    count++;
    sum += delta;
    max = Math.max(max, delta);
  }

  public double average(int defaultValue) {
    if (count == 0) return defaultValue;
    return (double)sum / (double)count;
  }
}
