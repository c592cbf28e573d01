/*
 * Toggles the model's ignore-blank-lines option, writes the new value to the preferences as well,
 * and keeps its check mark in step through "model-options-changed" events.
 */
package norterex;

/**
 * Toggles the option ignoring blank lines.
 */
class ModelOptionToggleAction extends UiAction {

  private final BlameModel model;
  private final BlamePreferences panel;


  public ModelOptionToggleAction(BlameModel model, BlamePreferences panel) {
    this.model = model;
    this.panel = panel;

    setSelectable(true);
    setSelected(model.getIgnoreBlankLines());

    model.getEventBus().subscribe(set -> setSelected(model.getIgnoreBlankLines()),
        new String[]{"model-options-changed"});
  }

  @Override
  protected void executeAction() {
    // The new value is computed once and written to both the model and the preferences, so the two
    // agree after the action.
    boolean ignoreBlankLines = !model.getIgnoreBlankLines();
    model.setIgnoreBlankLines(ignoreBlankLines);
    panel.setIgnoreWhitespaceOnlyChanges(ignoreBlankLines);
  }
}
