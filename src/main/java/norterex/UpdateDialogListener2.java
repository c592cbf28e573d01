/*
 * Callbacks for update UI on top of ProgressListener. They cover a generic message with an
 * optional OK action, an upgrade prompt with version text and history link, an optional-upgrade
 * notice, and an error dialog for a completed update. Every call carries the update policy.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UpdateDialogListener2 extends ProgressListener {
    void showMessage(int type, @NotNull String title, @Nullable String message, @Nullable String details, @Nullable Runnable okAction, @NotNull UpdatePolicy policy);

    void showUpgradePrompt(@NotNull String title,
                           @NotNull String message, @NotNull String versionText, @NotNull String historyUrl, @Nullable String postNotes, @NotNull UpdatePolicy policy);

    void showOptionalUpgrade(@NotNull String message,
                             @NotNull String link, @NotNull String optionText, @Nullable String message2, @NotNull UpdatePolicy policy);

    void showErrorDialog(@NotNull UpdateCompletedEvent outcome, @NotNull UpdatePolicy policy);
}
