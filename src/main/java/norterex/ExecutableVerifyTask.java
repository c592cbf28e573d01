/*
 * Runs the executable checks for the Executables page and turns their outcome into one result
 * object that is later run with a dialog parent. Git is checked first, and any Git problem returns
 * before Mercurial is looked at. Only when every enabled check passes does the task return a
 * SuccessResult, whose work is the onSuccess callback.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class ExecutableVerifyTask extends ContextCommand {
   /**
    * As passed by ExecutablesPage.verifyAndRun, verifyHg receives the system Git-Flow flag and
    * checkHg receives the Mercurial verification flag.
    */
   final boolean verifyGit;
   final File gitFile;
   final boolean verifyHg;
   final boolean checkHg;
   final File hgFile;
   final Runnable onSuccess;
   final ExecutablesPage owner;

   ExecutableVerifyTask(ExecutablesPage owner, EdtHolder callback, boolean verifyGit, File gitFile, boolean verifyHg, boolean checkHg, File hgFile, Runnable onSuccess) {
      super(callback);
      this.owner = owner;
      this.verifyGit = verifyGit;
      this.gitFile = gitFile;
      this.verifyHg = verifyHg;
      this.checkHg = checkHg;
      this.hgFile = hgFile;
      this.onSuccess = onSuccess;
   }

   protected EdtResult executeWith(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) {
      if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
         } else if (cancelToken == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
         } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
         } else {
            if (this.verifyGit) {
               try {
                  GitExecutable command = GitVerificationTask.open(this.gitFile, this.owner.dialog, parent);
                  // Git-Flow is probed only when the flag held in verifyHg is set, and a null flow
                  // version yields GitFlowMissingResult.
                  if (this.verifyHg && GitFlowRunner.getFlowVersion(command) == null) {
                     return new GitFlowMissingResult(this);
                  }

                  String version = command.getCachedValue();
                  // A null cached version skips the age check entirely.
                  if (version != null && !GitVerificationTask.isValidVersion(version)) {
                     // An outdated Git is allowed only if the user confirms it.
                     boolean proceed = Dialogs.confirm("Git version is outdated", "Do you want to proceed anyway?", "The specified Git executable is quite old and not recommended anymore as there are some known problems with this version.\n\nPlease update your Git installation to at least version " + GitVerificationTask.validVersion + ".", "Proceed", true, parent);
                     if (!proceed) {
                        // Declining returns null, so this task produces no result and onSuccess is
                        // not run from here.
                        return null;
                     }
                  }
               } catch (NorteRexException e) {
                  return new GitFailureResult(this, e);
               }
            }

            if (this.checkHg) {
               try {
                  MercurialVersionCheck.validateExecutable(this.hgFile, this.owner.dialog);
               } catch (NorteRexException e) {
                  return new HgFailureResult(this, e);
               }
            }

            return new SuccessResult(this);
         }
      }
}
