/*
 * Wraps a progress monitor and throws when the reported fraction falls below the last one.
 */
package norterex;

/**
 * Monotonic progress: fails if the reported progress decreases.
 */
final class MonotonicProgress implements ProgressMonitor {

  private long lastValue;
  private long lastMax;
  final ProgressMonitor delegate;

  MonotonicProgress(ProgressMonitor target) {
    this.delegate = target;
    // The start state is 0 out of 1, so the first report with a non-negative value passes the
    // check.
    this.lastMax = 1L;
  }

  @Override
  public void setProgress(long value, long max) {
    // The delegate receives the value before the check, so it sees even a report that then throws.
    delegate.setProgress(value, max);
    // Cross-multiplying compares value/max with the last value/max without division. For example,
    // after 1/2, a report of 1/4 gives 1×2 < 1×4, so it throws.
    if (value * this.lastMax < this.lastValue * max) {
      throw new RegistrationException("value=" + value + ", largestMaxValue=" + this.lastMax + ", largestValue=" + this.lastValue + ", maxValue=" + max);
    } else {
      this.lastValue = value;
      this.lastMax = max;
    }
  }

  @Override
  public void setText(String text) {
    delegate.setText(text);
  }
}
