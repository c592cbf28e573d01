/*
 * Base for Mercurial view actions that keeps the view context and offers two precondition checks.
 * checkExtensionsEnabled either runs the given callback directly or shows an error dialog naming
 * what is missing instead. checkRepositoryNotEmpty answers with a boolean and reports through a
 * warning dialog.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class MercurialActionBase extends MercurialBase {
    protected final MercurialViewContext context;

    /**
     * The warning is shown asynchronously, so false comes back at once without waiting on the
     * dialog.
     */
    public static boolean checkRepositoryNotEmpty(RepoState state, DialogParent dialogParent) {
        if (!state.isInitialized()) {
            return true;
        } else {
            Dialogs.showWarningAsync("Empty Repository", "The repository is empty.",
                    "It's not possible to perform the requested operation on an empty repository.", false, dialogParent);
            return false;
        }
    }

    public static void checkExtensionsEnabled(@NotNull RepoState state, @NotNull Set required,
                                              @NotNull String dialogTitle, @NotNull MercurialViewContext viewContext, @NotNull Runnable onSuccess) {
        if (state == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (required == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (dialogTitle == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (viewContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (onSuccess == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            // An extension counts as missing when the state's getExcludes() set does not contain
            // it.
            List missing = new ArrayList();
            Iterator messageBuilder = required.iterator();

            while (messageBuilder.hasNext()) {
                HgExtension builder = (HgExtension) messageBuilder.next();
                if (!state.getExcludes().contains(builder)) {
                    missing.add(builder);
                }
            }

            // onSuccess runs synchronously on the calling thread only when nothing is missing;
            // otherwise it is not called at all.
            if (missing.isEmpty()) {
                onSuccess.run();
            } else {
                // Sorting by name gives the message a stable order.
                missing.sort(new ExtensionComparator());
                StringBuilder headline = new StringBuilder();
                StringBuilder message = new StringBuilder();
                headline.append("Not all necessary extensions are enabled");
                message.append("To proceed, your have to enable ");
                int missingCount = missing.size();

                // joins the names as "a, b and c"
                for (int i = 0; i < missingCount; ++i) {
                    HgExtension missingExtension = (HgExtension) missing.get(i);
                    message.append("the " + missingExtension.getDisplayName() + "-extension");
                    // Worked through: with three names, index 0 gets ", ", index 1 gets " and "
                    // and index 2 nothing. With two names, only " and " follows the first. A
                    // single name gets no separator.
                    if (i < missingCount - 2) {
                        message.append(", ");
                    } else if (i < missingCount - 1) {
                        message.append(" and ");
                    }
                }

                message.append(" in Mercurial's configuration file.");
                Dialogs.showErrorAsync(dialogTitle, headline.toString(), message.toString(), false, viewContext.getDialogParent());
            }
        }
    }

    protected MercurialActionBase(@NotNull HgRepositorySelection target, @NotNull MercurialViewContext viewContext) {
        super(target);
        if (target == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (viewContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        // Final and protected, so subclasses share the context but cannot replace it.
        this.context = viewContext;
    }
}
