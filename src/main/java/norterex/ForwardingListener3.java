/*
 * Forwards every change notification to the wrapped listener, replacing whatever source arrived
 * with the owning GitHubService.
 */
package norterex;

class ForwardingListener3 implements DateChangeListener {
  final DateChangeListener listener;
  final GitHubService owner;

  ForwardingListener3(GitHubService owner, DateChangeListener listener) {
    this.owner = owner;
    this.listener = listener;
  }

  @Override
  public void notifyChanged(Object source) {
    this.listener.notifyChanged(this.owner);
  }
}
