/*
 * ChangeSink for HttpAuth.runWhenReady that runs the waiting task when the store request succeeds.
 */
package norterex;

class RunnableCallback extends ChangeSink {
  final Runnable action;
  final HttpAuth owner;

  RunnableCallback(HttpAuth owner, Runnable action) {
    this.owner = owner;
    this.action = action;
  }

  @Override
  public void onSuccess() {
    this.action.run();
  }
}
