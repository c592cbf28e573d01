/*
 * Radio-style action for one layout: the horizontal flag decides which layout it stands for. Two
 * instances, one per flag value, stay in step by re-reading the panel on "frame-layout-changed".
 */
package norterex;

/**
 * Changes the Layout (horizontal/vertical).
 */
class LayoutToggleAction extends UiAction {

  private final BlameViewPanel options;
  private final boolean horizontal;

  public LayoutToggleAction(BlameViewPanel options, boolean horizontal) {
    this.options = options;
    this.horizontal = horizontal;

    setSelectable(true);
    setRadioStyle(true);
    // Selected exactly when the panel's layout matches this action's flag, so only one of the two
    // instances is selected.
    setSelected(options.isHorizontalLayout() == horizontal);

    options.getEventBus().subscribe(set -> setSelected(
        options.isHorizontalLayout() == horizontal), new String[]{"frame-layout-changed"});
  }

  @Override
  protected void executeAction() {
    // Sets rather than flips the layout, so choosing the current layout again changes nothing.
    this.options.setHorizontalLayout(horizontal);
  }
}
