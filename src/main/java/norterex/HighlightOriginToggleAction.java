/*
 * UI action showing and flipping the origin-change highlight of a BlameViewPanel. The selected
 * state is set at construction and refreshed from the panel on each "highlight-origin-changes"
 * event.
 */
package norterex;

/**
 * Toggles highlighting of the origin commit changes.
 */
class HighlightOriginToggleAction extends UiAction {

  private final BlameViewPanel options;

  public HighlightOriginToggleAction(BlameViewPanel options) {
    this.options = options;

    setSelectable(true);
    setSelected(options.getHighlightOrigin());

    // The state is re-read from the panel rather than from the event, so the check mark follows
    // changes made from any source.
    options.getEventBus().subscribe(set -> setSelected(options.getHighlightOrigin()),
        new String[]{"highlight-origin-changes"});
  }

  @Override
  protected void executeAction() {
    this.options.setHighlightOrigin(!this.options.getHighlightOrigin());
  }
}
