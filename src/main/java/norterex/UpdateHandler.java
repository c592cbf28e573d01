package norterex;

/**
 * Refreshes both models and syncs the panes after every state change of the document.
 */
class UpdateHandler implements CaretListener2 {
  final AbstractPanel owner;

  UpdateHandler(AbstractPanel owner) {
    this.owner = owner;
  }

  @Override
  public void onComplete(DiffDocument d, boolean action) {
    owner.leftPane.getModel().rebuild();
    owner.rightPane.getModel().rebuild();
    owner.updateSync();

    // A pending callback runs only while the split is visible; otherwise awaitingCallback is set and
    // the callback stays queued.
    if (action) {
      if (owner.pendingCallback != null) {
        if (owner.panel.getContainer().isVisible()) {
          owner.pendingCallback.apply(owner, !owner.keepScroll);
          owner.pendingCallback = null;
          owner.awaitingCallback = false;
        } else {
          owner.awaitingCallback = true;
        }
      } else {
        owner.focusPolicy.setView(owner.getActivePane());
      }
    }

    // If requested, move the focus to the pane in character selection mode
    if (owner.keepScroll) {
      // Focus goes to the left pane only in character mode; in every other case it goes to the
      // right pane.
      if (owner.leftPane.getDetails() == SelectionMode.CHARACTERS) {
        owner.leftPane.requestFocus();
      } else {
        owner.rightPane.requestFocus();
      }
      owner.keepScroll = false;
    }

    owner.refresher.refresh();
    owner.updateHighlight();
    owner.notifyListeners();
  }
}
