package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asks, through a {@link ConflictChoiceDialog}, which pair of file states to compare for a file
 * that is both added and conflicted; the callback runs once the user has chosen a mode.
 */
public class ConflictTask {
    @NotNull
    private final ConflictChoiceDialog dialog;

    public ConflictTask(@NotNull String fileName, @NotNull DialogParent parent) {
        this.dialog = new ConflictChoiceDialog(fileName, parent);
    }

    /**
     * Shows the dialog; the callback's {@code getValue} runs when the user confirms a mode.
     */
    public void setCallback(@NotNull ConfirmOrDeclineAction callback) {
        dialog.show(callback);
    }

    /**
     * The mode the user chose; valid once the callback runs.
     */
    @NotNull
    public DiffMode getMode() {
        return dialog.getChoice();
    }
}
