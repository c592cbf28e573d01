/*
 * Focus tracker over the given editors that notifies the panel's listeners whenever the focused
 * view changes.
 */
package norterex;

class RefreshGroup extends FocusedViewTracker {
  final AbstractPanel owner;

  RefreshGroup(AbstractPanel owner, DiffEditorBase... members) {
    super(members);
    this.owner = owner;
  }

  @Override
  protected void onViewChanged() {
    owner.notifyListeners();
  }
}
