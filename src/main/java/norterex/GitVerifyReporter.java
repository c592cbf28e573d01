/*
 * Runs on the UI thread to report a failed Git executable check in an error dialog. It uses the
 * task's own message when there is one, otherwise a fixed default, and shows the exception's
 * detail, so the exception must not be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitVerifyReporter implements EdtResult {
    final GitVerificationTask owner;
    final String errorMessage;
    final NorteRexException exception;

    GitVerifyReporter(GitVerificationTask owner, String errorMessage, NorteRexException exception) {
        this.owner = owner;
        this.errorMessage = errorMessage;
        this.exception = exception;
    }

    @Override
    public void runInEdt(@NotNull DialogParent progress) {
        String x = this.errorMessage != null ? this.errorMessage : "Error verifying the Git executable.";
        Dialogs.showErrorAsync(AppLocations.getSecondaryPath(), x, this.exception.getDetail(), false, progress);
    }
}
