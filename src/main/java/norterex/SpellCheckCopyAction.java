/*
 * Copies the menu's selected text; enabled only if text was selected when built.
 */
package norterex;

class SpellCheckCopyAction extends UiAction {
  final SpellCheckMenu menu;

  SpellCheckCopyAction(SpellCheckMenu menu, String text) {
    super(text);
    this.menu = menu;
    this.setEnabledByUser(menu.text.isTextSelected());
  }

  @Override
  protected void executeAction() {
    this.menu.text.copy();
  }
}
