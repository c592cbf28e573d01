package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command context.
 */
public interface CommandContext2 {
    /**
     * The settings the context's commands run with; each kind of context narrows the type.
     */
    @Nullable
    Object getSettings();

    /**
     * The parent of the dialogs the context's commands open.
     */
    @NotNull
    DialogParent getDialogParent();

    /**
     * The shell callback the context's commands report back through.
     */
    @NotNull
    EdtHolder getEdtHolder();

    /**
     * The host that runs the context's commands.
     */
    @NotNull
    CommandHost getCommandHost();
}
