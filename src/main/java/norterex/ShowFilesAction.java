/*
 * A base for toggle actions that show or hide one category of files in a files view model. The
 * constructor sets name, icon and tooltip, then registers on the platform listener list. It then
 * becomes selectable, takes its checked state from readValue, and computes its enablement.
 * Executing copies the selected state into the model through writeValue. Each change notification
 * recomputes enablement through canEnable, which asks the subclass whether it accepts the model's
 * anchor type. Each factory method builds an action for one file category with its own title, icon
 * and tooltip.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ShowFilesAction extends UiAction implements DateChangeListener {
  private final FilesViewModel settings;

  @Override
  protected void executeAction() {
    final boolean value = isSelected();
    writeValue(settings, value);
    setSelected(value);
  }

  /**
   * Determines whether the action is applicable for the given anchor type.
   *
   * @param anchorType The {@link RevisionTarget} for which to check whether to accept it.
   * @return True if applicable, false otherwise
   */
  protected abstract boolean acceptsStatus(@Nullable RevisionTarget anchorType);

  /**
   * Called in the constructor to set the initial checked state.
   */
  protected abstract boolean readValue(FilesViewModel settings);

  /**
   * Called from executeAction with the action's selected state.
   */
  protected abstract void writeValue(FilesViewModel settings, boolean selected);

  public static UiAction createShowIgnoredAction(FilesViewModel settings, ListenerList platformListeners) {
    return new ShowIgnoredFilesAction("Show Ignored Files",
      Icons.getSmallViewIgnored(),
      "If selected, ignored files will be shown.",
      settings, platformListeners);
  }

  public static UiAction createShowRenameSourceAction(FilesViewModel settings, ListenerList platformListeners) {
    return new ShowRenameSourceFilesAction("Show Rename Source Files",
      Icons.getSmallViewRenameSources(),
      "If selected, removed/missing source files of detected renames will be shown.",
      settings, platformListeners);
  }

  public static UiAction createShowSkippedAction(FilesViewModel settings, ListenerList platformListeners) {
    return new ToggleOptionHAction("Show Skipped Files",
      Icons.getSmallViewSkipped(),
      "If selected, skipped files will be shown.",
      settings, platformListeners);
  }

  public static UiAction createShowUnversionedAction(FilesViewModel settings, ListenerList platformListeners) {
    return new ToggleOptionEAction("Show Unversioned Files",
      Icons.getSmallViewUnversioned(),
      "If selected, not yet version controlled files will be shown.",
      settings, platformListeners);
  }

  public static UiAction createShowUnchangedAction(FilesViewModel settings, ListenerList platformListeners) {
    return new ToggleRenameAction("Show Unchanged Files",
      Icons.getSmallViewUnchanged(),
      "If selected, unchanged files will be shown.",
      settings, platformListeners);
  }

  public static UiAction createShowAssumeUnchangedAction(FilesViewModel settings, ListenerList platformListeners) {
    return new ToggleOptionDAction("Show Assume-Unchanged Files",
      Icons.getSmallViewUnchangedAssumed(),
      "If selected, files having the 'assume-unchanged' flag will be shown.",
      settings, platformListeners);
  }

  public static UiAction createShowStagedAction(FilesViewModel settings, ListenerList platformListeners) {
    return new ToggleOptionIAction("Show Staged Files",
      Icons.getSmallViewStaged(),
      "If selected, files with staged (Index) changes and without working tree changes will be shown.",
      settings, platformListeners);
  }

  /**
   * settings must be assigned before refreshEnabled, because that call reaches canEnable, which
   * reads the field. readValue and acceptsStatus run before any subclass constructor body
   * finishes.
   */
  protected ShowFilesAction(@NotNull String title, Image icon, String toolTip,
                  @NotNull FilesViewModel settings, ListenerList platformListeners) {
    this.settings = settings;

    setName(title);
    setIcon(icon);
    setToolTip(toolTip);

    platformListeners.add(this);

    setSelectable(true);
    setSelected(readValue(settings));

    refreshEnabled();
  }

  /**
   * The anchor type may be null; acceptsStatus decides what that means.
   */
  @Override
  protected boolean canEnable() {
    return acceptsStatus(settings.getAnchorType());
  }

  public void onModelChanged(FilesViewModel activeDetailsModel) {
    refreshEnabled();
  }

  /**
   * The notified model is cast and then ignored. Enablement is recomputed from the settings given
   * at construction, and a non-FilesViewModel argument throws ClassCastException.
   */
  @Override
  public void notifyChanged(Object o) {
    onModelChanged((FilesViewModel) o);
  }
}
