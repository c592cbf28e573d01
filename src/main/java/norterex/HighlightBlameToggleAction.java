/*
 * UI action showing and flipping the blame-change highlight of a BlameViewPanel. The selected
 * state is set at construction and refreshed from the panel on each "highlight-blame-changes"
 * event.
 */
package norterex;

/**
 * Toggles highlighting of the blame commit changes.
 */
class HighlightBlameToggleAction extends UiAction {

  private final BlameViewPanel options;

  public HighlightBlameToggleAction(BlameViewPanel options) {
    this.options = options;

    setSelectable(true);
    setSelected(options.getHighlightBlame());

    // The state is re-read from the panel rather than from the event, so the check mark follows
    // changes made from any source.
    options.getEventBus().subscribe(set -> setSelected(options.getHighlightBlame()),
        new String[]{"highlight-blame-changes"});
  }

  @Override
  protected void executeAction() {
    this.options.setHighlightBlame(!this.options.getHighlightBlame());
  }
}
