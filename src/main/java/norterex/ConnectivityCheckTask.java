/*
 * Runs as the follow-up step of HostingProviderPanel.saveSelected. It wraps the provider and new
 * configuration in an AccountLoadTask that reports to the panel's save callback. It then runs that
 * task through the panel's task runner, with a progress title and message.
 */
package norterex;

class ConnectivityCheckTask implements Runnable {
   final RevisionOperations operations;
   final Configuration configuration;
   final HostingProviderPanel panel;

   ConnectivityCheckTask(HostingProviderPanel panel, RevisionOperations operations, Configuration configuration) {
      this.panel = panel;
      this.operations = operations;
      this.configuration = configuration;
   }

   @Override
   public void run() {
      AccountLoadTask verifyTask = new AccountLoadTask(operations, configuration, panel.saveCallback, new NeverDisposedShellTask(panel.context));
      panel.taskRunner.runTask("Checking connectivity", "Please wait a few moments while connectivity to the hosting provider is checked.", verifyTask);
   }
}
