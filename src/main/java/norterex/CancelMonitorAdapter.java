/*
 * Exposes a CancelToken as a CancelFlag, reading the token's cancelled state afresh on each call.
 */
package norterex;

public final class CancelMonitorAdapter implements CancelFlag {
  private final CancelToken monitor;

  public CancelMonitorAdapter(final CancelToken monitor) {
    this.monitor = monitor;
  }

  @Override
  public boolean isCancelled() {
    return this.monitor.isCancelled();
  }
}
