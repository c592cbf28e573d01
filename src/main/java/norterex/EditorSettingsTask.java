/*
 * A UI action that opens a new EditorSettingsDialogPage for its factory and parent each time it
 * runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class EditorSettingsTask extends UiAction {

  private final DialogParent context;
  private final ControlFactory factory;

  public EditorSettingsTask(@NotNull ControlFactory cf, @NotNull DialogParent p) {
    super();
    this.factory = cf;
    this.context = p;
  }

  @Override
  protected void executeAction() {
    new EditorSettingsDialogPage(this.factory, this.context)
        .show(OptionHandler.DUMMY);
  }
}
