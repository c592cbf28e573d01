/*
 * Runs the credential-storing chain for freshly saved settings, skipping the
 * duplicate-configuration prompt. It then hands the settings to the callback through
 * CallbackRunnable.
 */
package norterex;

class ValidateRunnable implements Runnable {

  final GitHubSettings settings;
  final TokenSubmitCallback callback;
  final GitHubPanel panel;

  ValidateRunnable(GitHubPanel panel, GitHubSettings settings, TokenSubmitCallback callback) {
    super();
    this.panel = panel;
    this.settings = settings;
    this.callback = callback;
  }

  @Override
  public void run() {
    panel.runWithCheck(settings, panel.monitor, new CallbackRunnable(this), false);
  }
}
