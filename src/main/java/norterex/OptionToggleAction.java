/*
 * Toggles the model's show-all-lines option and stores the same value as the
 * optimize-creation-origins preference. The check mark is refreshed from the model on
 * "model-options-changed".
 */
package norterex;

/**
 * Toggles the option optimizing appeared-here origins.
 */
class OptionToggleAction extends UiAction {

  private final BlameModel model;
  private final BlamePreferences panel;

  public OptionToggleAction(BlameModel model, BlamePreferences panel) {
    this.model = model;
    this.panel = panel;

    setSelectable(true);
    setSelected(model.getShowAllLines());

    model.getEventBus().subscribe(set -> setSelected(model.getShowAllLines()),
        new String[]{"model-options-changed"});
  }

  @Override
  protected void executeAction() {
    // The flipped value is written to the model first and then copied to the preferences.
    boolean showAllLines = !model.getShowAllLines();
    model.setShowAllLines(showAllLines);
    panel.setOptimizeCreationOrigins(showAllLines);
  }
}
