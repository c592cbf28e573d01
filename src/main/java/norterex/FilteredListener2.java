/*
 * Adapts a change listener so that the wrapped listener is told the owning GitHubService changed.
 * notifyChanged casts the incoming source to HostingManager first, so any other source fails the
 * cast.
 */
package norterex;

class FilteredListener2 implements DateChangeListener {
  final DateChangeListener listener;
  final GitHubService owner;

  FilteredListener2(GitHubService owner, DateChangeListener listener) {
    this.owner = owner;
    this.listener = listener;
  }

  public void onChanged(HostingManager manager) {
    this.listener.notifyChanged(this.owner);
  }

  @Override
  public void notifyChanged(Object source) {
    this.onChanged((HostingManager)source);
  }
}
