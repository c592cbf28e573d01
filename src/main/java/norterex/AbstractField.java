/*
 * Turns a SearchBox into a search field. Each state change of the box notifies the registered
 * DateChangeListeners with the selected SearchHistory and requests the DelayedUpdater. After its
 * 200 ms delay, the updater calls setEnabled(true) and stores the box text in that history.
 * setText and clear run that update at once instead. The enabled flag, changed by setActive, is
 * pushed to the box and to the menu item from createMenu, and buildMenu fills the box's popup menu
 * through the PopupMenuExtender installed in the constructor.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for a text field with delayed updates, change listeners and a popup menu.
 */
public abstract class AbstractField implements Disposable {
  // ***************************************************************************
  // ** Attributes
  // ***************************************************************************
  private final List listeners = new ArrayList();
  private final ObservableModel model = new ObservableModel();
  private final PopupMenuContributor popupContributor;
  /**
   * Package-visible because DelayedUpdater and FieldControl read the box directly.
   */
  final SearchBox context;
  private final AddEntryAction copyAction;
  private final RemoveEntryAction pasteAction;
  private final RegexToggleAction clearAction;
  private final CoalescingTask updateTimer;
  private UiAction popupMenuItem;
  /**
   * Null means no history is selected. Pattern presets and the add and remove entry actions are
   * then left out of the menu, and no pattern is stored.
   */
  SearchHistory selected;
  /**
   * Read by FieldControl.canEnable. In this document only setActive writes it.
   */
  boolean enabled = true;

  protected AbstractField(@NotNull SearchBox context,  @Nullable PopupMenuContributor popupContributor) {
    this.context = context;
    this.popupContributor = popupContributor;
    this.updateTimer = new DelayedUpdater(this, 200, true, this);

    // Listeners hear of each change at once, while the pattern itself is applied only through the
    // delayed task.
    this.context.addStateListener(new SearchTextListener() {
      public void stateChanged() {
        AbstractField.this.notifyChanged();
        AbstractField.this.updateTimer.request();
      }
    });

    this.copyAction = new AddEntryAction(this, context);
    this.pasteAction = new RemoveEntryAction(this, context);
    this.clearAction = new RegexToggleAction(this);

    context.setListener(new PopupMenuExtender(this));
  }

  // ***************************************************************************
  // ** Accessors
  // ***************************************************************************
  public final void disable() {
    this.setEnabled(false);
  }

  @Nullable
  public final String getText() {
    return this.context.getText();
  }

  final void setText(@Nullable String text) {
    this.context.setText(text);
    // Runs the update without waiting for the delay, so the new text is applied before this
    // returns.
    this.updateTimer.runNow();
  }

  protected final boolean canPaste() {
    return this.clearAction.isChecked();
  }

  public final SearchHistory getSelected() {
    return this.selected;
  }

  public final void clear() {
    this.context.focus();
    // The text is reset only when there is some, but the update runs either way, so an already
    // empty field is still reapplied.
    if (this.context.getText() != null) {
      this.context.setText((String) null);
    }
    this.updateTimer.runNow();
  }

  final void addListener(DateChangeListener listener) {
    this.listeners.add(listener);
  }

  final void refresh() {
    this.notifyChanged();
  }

  /**
   * Applies the entered pattern at once instead of after the delay.
   *
   * @param selectFirst whether the first match is to be selected; the field's delayed update does
   *                    so whenever the pattern changed
   */
  final void search(boolean selectFirst) {
    // Passes selectFirst straight to setEnabled, the same call DelayedUpdater makes with true.
    this.setEnabled(selectFirst);
  }

  // ***************************************************************************
  // ** Operations
  // ***************************************************************************
  public abstract void setEnabled(boolean enabled);

  public final void setActive(boolean active) {
    // Returning early keeps an unchanged state from being pushed again to the box and the menu
    // item.
    if (this.enabled == active) {
      return;
    }
    this.enabled = active;
    this.updateState();
  }

  public final UiAction createMenu() {
    // Each call replaces the stored item, and only the latest one is refreshed by updateState.
    this.popupMenuItem = new FieldControl(this);
    this.popupMenuItem.refreshEnabled();
    return this.popupMenuItem;
  }

  public final void setSelected(SearchHistory selected) {
    this.selected = selected;
    this.context.setText((String) null);
    this.notifyChanged();
  }

  // ***************************************************************************
  // ** Delegates
  // ***************************************************************************
  protected final void setItems(List items) {
    this.model.setItems(items);
  }

  private void updateState() {
    this.context.setEnabled(this.enabled);
    // Null until createMenu has been called.
    if (this.popupMenuItem != null) {
      this.popupMenuItem.refreshEnabled();
    }
  }

  private void notifyChanged() {
    // The cast holds because addListener is the only way in and accepts only DateChangeListener.
    for (DateChangeListener listener : (List<DateChangeListener>) this.listeners) {
      listener.notifyChanged(this.selected);
    }
  }

  // ***************************************************************************
  // ** Menu handling
  // ***************************************************************************
  void buildMenu(MenuBuilder builder) {
    // Menu order is one SetPatternAction per pattern of the selected history, then the toggle
    // action, then the add and remove entry actions when a history is selected, then the
    // contributor's entries.
    if (this.selected != null) {
      for (String patternPreset : (List<String>) this.selected.getPatterns()) {
        builder.addNonDefault(new SetPatternAction(this, patternPreset));
      }
    }
    builder.refreshDirty();
    builder.addNonDefault(this.clearAction);
    if (this.selected != null) {
      builder.refreshDirty();
      builder.addNonDefault(this.copyAction);
      builder.addNonDefault(this.pasteAction);
    }
    // The contributor is optional, so a null one adds nothing.
    if (this.popupContributor != null) {
      this.popupContributor.extendPopupMenu(builder);
    }
  }
}
