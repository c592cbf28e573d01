/*
 * Keeps a modification count for one editor and updates it on that editor's line-change events. On
 * each scroll it points the focus policy at the scrolled editor. A scroll with the count unchanged
 * since the last record triggers a refresh. A scroll that follows edits only records the new
 * count, so the refresh waits for the next scroll.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ScrollSync implements ScrollListener {
  private long lastPosition;

  final AbstractPanel owner;

  private ScrollSync(AbstractPanel owner, @NotNull DiffEditorBase p) {
    this.owner = owner;
    lastPosition = -1;

    // Track the modification count and listen for scroll and line changes
    lastPosition = p.getModCount();
    p.addScrollListener(this);
    p.addLinesChangedListener(e -> {
      if (p == null) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }
      lastPosition = p.getModCount();
    });
  }

  /**
   * Scrolling of the pages
   */
  @Override
  public void scrolled(@NotNull TextEditorPane editor) {
    if (editor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // The scrolled editor must be an AbstractHistoryPanel, or this cast fails.
    owner.focusPolicy.setView((AbstractHistoryPanel) editor);
    long pos = editor.getModCount();
    if (lastPosition == pos) {
      owner.refresher.refresh();
    } else {
      lastPosition = pos;
    }
  }

  ScrollSync(AbstractPanel owner, DiffEditorBase p, SplitPanel splitPanel) {
    this(owner, p);
  }
}
