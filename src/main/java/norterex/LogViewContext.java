/*
 * Points the toggle action at the log view's toolbar keys and button-bar holder, read on each
 * call, so both must be created before it is used.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LogViewContext extends ToggleAction4 {
  final LogView2 view;

  LogViewContext(LogView2 view) {
    this.view = view;
  }

  @Override
  protected @NotNull ToolBarStructure getToggleModel() {
    return this.view.logToolbar.getKeys();
  }

  @Override
  protected @NotNull ToolbarFactory getControlHolder() {
    return this.view.shellWindow;
  }
}
