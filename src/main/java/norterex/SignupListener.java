/*
 * Opens a fixed sign-up page in the system browser on any event; the stored panel is never
 * consulted.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class SignupListener implements Listener {

  final GitHubPanel panel;

  SignupListener(GitHubPanel panel) {
    super();
    this.panel = panel;
  }

  @Override
  public void handleEvent(Event event) {
    BrowserLauncher.openUrl("https://github.com/signup/free");
  }
}
