package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Narrows getSettings to a non-null CommandHost.
 */
public interface MercurialViewContext extends CommandContext2 {
    @Override
    @NotNull
    CommandHost getSettings();

    /**
     * A Mercurial view's commands run on the host its settings give.
     */
    @Override
    @NotNull
    default CommandHost getCommandHost() {
        return getSettings();
    }

    @Override
    @NotNull
    EdtHolder getEdtHolder();

    /**
     * The parent of the dialogs the view opens.
     */
    @Override
    @NotNull
    DialogParent getDialogParent();

    @NotNull
    Display getDisplay();
}
