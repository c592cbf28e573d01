/*
 * Auto-stash operation whose work is checking out the branch of the owning checkout operation,
 * reached through a CheckoutStep.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AutoStashCheckoutOperation extends AutoStashOperation {
   final CheckoutStep step;

   AutoStashCheckoutOperation(CheckoutStep step, String title, ClientEnvironment repository, CommandListener listener, boolean flag, boolean secondFlag, ProgressMonitor monitor, StashSettingsProvider settingsProvider, DialogParent parent) {
      super(title, repository, listener, flag, secondFlag, monitor, settingsProvider, parent);
      this.step = step;
   }

   @Override
   protected void performOperation(boolean flag, @NotNull ClientEnvironment repository, CommandListener listener, ProgressMonitor monitor) throws NorteRexException {
      if (repository == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{1}));
      } else {
         // The branch is read from step.owner when this runs, not captured at construction. The
         // operation's flag becomes the third checkout argument, and the second argument is null.
         repository.getGitCheckoutCommand().checkout(this.step.owner.branch, null, flag, false, true, listener, monitor);
      }
   }
}
