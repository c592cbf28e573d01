/*
 * Cancel token tied to a ChannelSession that forwards each call to the session's current token
 * under the session lock. Between commands it reports not cancelled and ignores changes.
 */
package norterex;

class ProcessCallbacks implements CancelToken {
  final ChannelSession owner;

  ProcessCallbacks(ChannelSession owner) {
    this.owner = owner;
  }

  @Override
  public boolean isCancelled() {
    synchronized (owner) {
      return owner.callbacks != null && owner.callbacks.isCancelled();
    }
  }

  @Override
  public void setCancellable(boolean newValue) {
    synchronized (owner) {
      if (owner.callbacks != null) {
        owner.callbacks.setCancellable(newValue);
      }
    }
  }
}
