/*
 * Supplies a one-time code for a username by running a code dialog and returning what that dialog
 * wrote into a shared array.
 */
package norterex;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodePrompter implements OtpProvider {
    final DialogParent context;

    public CodePrompter(@NotNull DialogParent context) {
        this.context = context;
    }

    @Override
    @Nullable
    @SneakyThrows
    public String getOtp(@NotNull String username) {
        UiThread.checkNoSwtThread();
        // One-element array shared with the runner, which writes the code into slot 0.
        final String[] result = new String[1];
        final CodeDialogRunner runner = new CodeDialogRunner(this, username, result);
        // An unconfirmed dialog is reported as a cancellation rather than as a null code.
        if (!runner.wasConfirmed()) {
            throw new JsonCancelledException();
        }
        return result[0];
    }
}
