/*
 * Once the pending certificate store succeeds, copies its password into the new settings'
 * certificate-password store, then runs the wrapped runnable, which is the validation step.
 */
package norterex;

class ConfigurationCheckCallback extends ChangeSink {

  final GitHubSettings settings;
  final Runnable runnable;
  final GitHubPanel panel;

  ConfigurationCheckCallback(GitHubPanel panel, GitHubSettings settings, Runnable runnable) {
    super();
    this.panel = panel;
    this.settings = settings;
    this.runnable = runnable;
  }

  @Override
  public void onSuccess() {
    settings.getClientCertificatePassword().setPassword(panel.pendingTask.getPassword());
    runnable.run();
  }
}
