/*
 * Reacts to line changes in one diff editor. The panel's listeners are told at once, and while
 * auto-scroll is on, a model rebuild, a sync update and a layout pass are handed to a
 * DeferredRunner built from 500 and the editor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LinesChangeHandler implements LinesChangedListener {
  private final DiffEditorBase pane;
  private final DeferredRunner throttle;

  final AbstractPanel owner;

  LinesChangeHandler(AbstractPanel owner, @NotNull DiffEditorBase editor) {
    if (editor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    this.owner = owner;
    this.pane = editor;
    this.throttle = new DeferredRunner(500, editor);
  }

  @Override
  public void linesChanged(LinesChangedEvent e) {
    owner.notifyListeners();
    if (!owner.autoScroll) {
      return;
    }
    throttle.submit(() -> {
      if (pane.isDisposed()) {
        return;
      }
      pane.getModel().rebuild();
      owner.updateSync();
      // Auto-scroll is checked again because it can be turned off between the submit and the
      // deferred run.
      if (owner.autoScroll) {
        owner.layouter.compute(owner.viewState);
      }
    });
  }
}
