/*
 * Menu action that composes an email to a fixed address through the panel, which supplies its
 * current title as the subject.
 */
package norterex;

class SendMailAction extends UiAction {
  final String email;
  final RichContentPanel panel;

  SendMailAction(RichContentPanel panel, String name, String email) {
    super(name);
    this.panel = panel;
    this.email = email;
  }

  @Override
  protected void executeAction() {
    this.panel.composeEmail(this.email);
  }
}
