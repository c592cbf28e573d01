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
