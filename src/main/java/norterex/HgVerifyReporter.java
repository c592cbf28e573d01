/*
 * Reports a failed Hg executable check in an error dialog on the UI thread. A null message falls
 * back to a fixed Hg default, and the exception's detail is shown as extra text, so it must be
 * non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class HgVerifyReporter implements EdtResult {
    final GitVerificationTask owner;
    final String errorMessage;
    final NorteRexException exception;

    HgVerifyReporter(GitVerificationTask owner, String errorMessage, NorteRexException exception) {
        this.owner = owner;
        this.errorMessage = errorMessage;
        this.exception = exception;
    }

    @Override
    public void runInEdt(@NotNull DialogParent progress) {
        String x = this.errorMessage != null ? this.errorMessage : "Error verifying the Hg executable.";
        Dialogs.showErrorAsync(AppLocations.getSecondaryPath(), x, this.exception.getDetail(), false, progress);
    }
}
