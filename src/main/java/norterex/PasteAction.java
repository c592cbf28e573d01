/*
 * Pastes into the menu's text component, with no selection check at construction.
 */
package norterex;

class PasteAction extends UiAction {
  final SpellCheckMenu menu;

  PasteAction(SpellCheckMenu menu, String text) {
    super(text);
    this.menu = menu;
  }

  @Override
  protected void executeAction() {
    this.menu.text.paste();
  }
}
