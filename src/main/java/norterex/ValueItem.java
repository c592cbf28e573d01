/*
 * Radio-style menu action that sets the panel's show-all-refs flag to a fixed value and persists
 * it. The item is checked exactly while the panel's flag equals that value.
 */
package norterex;

class ValueItem extends UiAction {
  private final Settings store;
  private final String key;
  private final AbstractRefsPanel snapshot;
  private final boolean value;

  public ValueItem(String name, boolean value, Settings store, String key, final AbstractRefsPanel snapshot) {
    this.value = value;
    this.store = store;
    this.key = key;
    this.snapshot = snapshot;
    setName(name);
    setSelectable(true);
    setRadioStyle(true);
    syncCheckedState();
    // Re-syncs whenever the panel notifies its listeners, so changes made elsewhere update the
    // check mark.
    snapshot.addListener(e -> syncCheckedState());
  }

  @Override
  protected void executeAction() {
    store.setBoolean(key, value);
    snapshot.setShowAllRefs(value);
  }

  public void syncCheckedState() {
    setSelected(snapshot.isShowAllRefs() == value);
  }
}
