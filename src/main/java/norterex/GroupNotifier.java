/*
 * Tracks which of the given views is focused and, on each change, has the owning BlameFontHolder
 * notify its group listeners.
 */
package norterex;

class GroupNotifier extends FocusedViewTracker {

  final BlameFontHolder owner;


  GroupNotifier (final BlameFontHolder owner, final TextEditorPane... views) {

    super(views);
    this.owner = owner;
  }

  @Override
  protected void onViewChanged () {

    owner.notifyListeners();
  }
}
