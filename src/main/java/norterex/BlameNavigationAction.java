/*
 * Implements a previous/next change action shared by two blame views and two compare views, with
 * the step direction fixed at construction. The action registers itself as a focus listener on all
 * four views, and each focus change re-evaluates whether it can be enabled. On execution it picks
 * the first view that qualifies, in a fixed order. That view is asked to move one change in the
 * stored direction. If the move fails, the view shows a "No more changes." hint and a beep
 * follows. A beep also sounds when no view qualifies.
 */
package norterex;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class BlameNavigationAction extends UiAction
        implements FocusListener {
  private final BlameView firstModel;
  private final BlameOriginView secondModel;
  private final OriginCompareView thirdModel;
  private final CommitCompareView fourthModel;
  private final int direction;

  public static UiAction createPrevious(BlameView firstModel, BlameOriginView secondModel, OriginCompareView thirdModel, CommitCompareView fourthModel) {
    return new BlameNavigationAction(firstModel, secondModel, thirdModel, fourthModel, -1);
  }

  public static UiAction createNext(BlameView firstModel, BlameOriginView secondModel, OriginCompareView thirdModel, CommitCompareView fourthModel) {
    return new BlameNavigationAction(firstModel, secondModel, thirdModel, fourthModel, 1);
  }

  /**
   * Private so that direction is only ever -1 (from createPrevious) or 1 (from createNext). The
   * value is passed unchanged to each view's navigation and hint calls.
   */
  private BlameNavigationAction(BlameView firstModel, BlameOriginView secondModel, OriginCompareView thirdModel, CommitCompareView fourthModel, int direction) {
    this.firstModel = firstModel;
    this.secondModel = secondModel;
    this.thirdModel = thirdModel;
    this.fourthModel = fourthModel;
    this.direction = direction;
    // All four views are listened to, so the enabled state refreshes when focus moves in or out of
    // any of them.
    firstModel.addFocusListener(this);
    secondModel.addFocusListener(this);
    thirdModel.addFocusListener(this);
    fourthModel.addFocusListener(this);
    // Sets the initial enabled state so it is correct before the first focus event arrives.
    refreshEnabled();
  }

  @Override
  protected boolean canEnable() {
    // The blame views qualify by having a selection, but the compare views only while they hold
    // focus, so a compare view's selection alone does not enable the action.
    return firstModel.hasSelection() || secondModel.hasSelection() || thirdModel.isFocused() || fourthModel.isFocused();
  }

  @Override
  protected final void executeAction() {
    // The first qualifying view wins. While the blame view has a selection, the other three are
    // never tried, even if one of them is focused. A successful move returns early; a failed one
    // shows the hint and falls through to the beep.
    if (firstModel.hasSelection()) {
      if (firstModel.findNextBoundary(direction)) {
        return;
      }
      firstModel.showHint(direction, "No more changes.");
    } else if (secondModel.hasSelection()) {
      if (secondModel.findNextBoundary(direction)) {
        return;
      }
      secondModel.showHint(direction, "No more changes.");
    } else if (thirdModel.isFocused()) {
      if (thirdModel.navigateChange(direction)) {
        return;
      }
      thirdModel.showMessage(direction, "No more changes.");
    } else if (fourthModel.isFocused()) {
      if (fourthModel.navigateChange(direction)) {
        return;
      }
      fourthModel.showMessage(direction, "No more changes.");
    }
    UiThread.beep();
  }

  public void focusGained(FocusEvent event) {
    refreshEnabled();
  }

  public void focusLost(FocusEvent event) {
    refreshEnabled();
  }
}
