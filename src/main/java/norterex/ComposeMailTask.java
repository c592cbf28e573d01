/*
 * Opens the email client to a fixed address, taking the subject from the panel's current title at
 * the moment it is read; that title is null when the panel has no input.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ComposeMailTask extends OpenEmailClientAction {
  final String email;
  final RichContentPanel panel;

  ComposeMailTask(RichContentPanel panel, TaskContext taskRunner, DialogParent uiContext, String email) {
    super(taskRunner, uiContext);
    this.panel = panel;
    this.email = email;
  }

  @Override
  protected String getAddress() {
    return email;
  }

  @Override
  @Nullable
  protected String getSubject() {
    return panel.currentTitle;
  }
}
