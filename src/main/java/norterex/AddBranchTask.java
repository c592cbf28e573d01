/*
 * An auto-stash operation whose only work is checking out the branch named in the owning
 * AddBranchAction's command.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AddBranchTask extends AutoStashOperation {
   final ClientEnvironment environment;
   final AddBranchAction action;

   AddBranchTask(AddBranchAction action, String title, ClientEnvironment taskEnvironment, CommandListener commandListener, boolean firstFlag, boolean secondFlag, ProgressMonitor progressMonitor, StashSettingsProvider stashSettings, DialogParent dialogParent, ClientEnvironment environment) {
      super(title, taskEnvironment, commandListener, firstFlag, secondFlag, progressMonitor, stashSettings, dialogParent);
      this.action = action;
      this.environment = environment;
   }

   @Override
   protected void performOperation(boolean enabled, @NotNull ClientEnvironment taskEnvironment, CommandListener commandListener, ProgressMonitor progressMonitor) throws NorteRexException {
      // The checkout runs through the environment stored at construction, not through the
      // taskEnvironment parameter, and the enabled flag is ignored. The command's branch name
      // string is wrapped with BranchName.of, and the listener and monitor given to this method
      // are passed on to the checkout.
      this.environment.getGitCheckoutCommand().checkout(BranchName.of(this.action.operation.branchName), null, false, false, true, commandListener, progressMonitor);
   }
}
