/*
 * Checkable menu action that toggles one row's visibility. It flips the flag, persists the new
 * value under key, applies it, then invalidates the column set so the display refreshes.
 */
package norterex;

class ToggleItem extends UiAction {
  private final Row setting;
  private final Settings store;
  private final String key;
  private final ColumnSet refresher;

  public ToggleItem(String name, Row setting, Settings store, String key, ColumnSet refresher) {
    this.setting = setting;
    this.store = store;
    this.key = key;
    this.refresher = refresher;
    setName(name);
    setSelectable(true);
    // Starts checked or unchecked to match the row's current visibility.
    syncCheckedState();
  }

  @Override
  protected void executeAction() {
    boolean visible = !setting.getVisible();
    store.setBoolean(key, visible);
    setting.setVisible(visible);
    refresher.invalidate();
  }

  public void syncCheckedState() {
    setSelected(setting.getVisible());
  }
}
