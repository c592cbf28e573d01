/*
 * Runs tasks in a ProgressDialog, using the account store and parent context captured when the add
 * dialog built this runner.
 */
package norterex;

class ProviderTaskRunner implements TaskRunner {
   final TaskContext accountStore;
   final DialogParent context;
   final AddHostingProviderDialog dialog;

   ProviderTaskRunner(AddHostingProviderDialog dialog, TaskContext accountStore, DialogParent context) {
      this.dialog = dialog;
      this.accountStore = accountStore;
      this.context = context;
   }

   @Override
   public void runTask(String title, String message, UpdateRequest task) {
      ProgressDialog.<Object>showTask(task, accountStore, title, false, true, context);
   }
}
