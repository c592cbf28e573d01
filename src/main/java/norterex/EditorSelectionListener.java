/*
 * Handles a change of the commit combo. It swaps the annotate view to the newly selected commit's
 * labels while keeping the scroll position on matching text, then refreshes the frame. Nothing
 * happens when the selection is unchanged; Objects.equals also covers a null previous commit.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class EditorSelectionListener implements EditorListener
  {
  final CompareTab panel;

  EditorSelectionListener(CompareTab panel)
    {
    this.panel = panel;
    }

  @Override
  public void editorChanged(@NotNull CheckableEditor editor)
    {
    /*
     * remember state
     */
    AnnotatedCommit oldCommit = panel.owner.selectedCommit;

    /*
     * change commit
     */
    panel.owner.selectedCommit = (AnnotatedCommit)panel.owner.panel.getSelectedItem();

    /*
     * same commit?
     */
    if (Objects.equals(oldCommit, panel.owner.selectedCommit))
      return;

    /*
     * relocate scroll position
     */
    ScrollMarker scrollPosition = panel.owner.view.getScrollPosition();
    // The current position must be read and translated before setAnnotation replaces the content
    // it refers to.
    ScrollMarker xlatePosition = panel.owner.translateRange(scrollPosition, oldCommit, panel.owner.selectedCommit);

    /*
     * set new content
     */
    panel.owner.view.getControl().setRedraw(false);
    // Redraw is off around the content swap and scroll restore, so the unscrolled intermediate
    // state is never painted.
    panel.owner.view.setAnnotation(panel.owner.history.buildLabels(panel.owner.selectedCommit, panel.owner.dateFormat, panel.owner.path), panel.owner.revision.getName());
    panel.owner.view.setScrollPosition(xlatePosition);
    panel.owner.view.getControl().setRedraw(true);

    panel.owner.view.setSelectedCommit(panel.owner.selectedCommit);

    panel.owner.onRefresh();
    }
  }
