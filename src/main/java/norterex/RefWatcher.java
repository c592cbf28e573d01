/*
 * Base for actions that need one selected Mercurial repository node and the MQ and STRIP
 * extensions. isApplicableTo rejects selections without a single selected item and then defers to
 * the subclass's isRelevant. performOn checks, under the given name, that the outgoing model may
 * be modified, and stops if not. It then passes the node, the MQ and STRIP set, the name and a
 * RefUpdateTask to checkExtensionsEnabled. That task is what calls the subclass's onRefChanged.
 */
package norterex;

import java.util.Arrays;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public abstract class RefWatcher
        extends MercurialActionBase {
    /**
     * Label passed both to the modifiability check and to the extension check.
     */
    private final String refName;

    protected abstract boolean isRelevant(@NotNull HgRepositorySelection paramSelectionEvent2);

    protected abstract void onRefChanged(@NotNull HgRepositorySelection paramSelectionEvent2);

    protected RefWatcher(@NotNull String paramString, @NotNull HgRepositorySelection paramSelectionEvent2,
                         @NotNull MercurialViewContext paramMercurialViewContext) {
        // The base constructor receives the selection and context before they are null-checked
        // here.
        super(paramSelectionEvent2, paramMercurialViewContext);
        if (paramString == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        if (paramSelectionEvent2 == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
        }
        if (paramMercurialViewContext == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
        }

        this.refName = paramString;

        // register runs inside this constructor, before any subclass constructor body, so subclass
        // fields are not yet set if registration calls back into the subclass.
        register();
    }

    @Override
    protected boolean isApplicableTo(@NotNull HgRepositorySelection paramSelectionEvent2) {
        if (paramSelectionEvent2 == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }

        // Multiple or empty selections give no single item and make the action inapplicable.
        if (paramSelectionEvent2.getSingleSelection() == null) {
            return false;
        }

        return isRelevant(paramSelectionEvent2);
    }

    @Override
    protected void performOn(@NotNull HgRepositorySelection paramSelectionEvent2) {
        if (paramSelectionEvent2 == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }

        // Returns without doing anything if the outgoing model may not be modified.
        if (!AbstractCommitPanel
                .checkModifiable(this.refName, paramSelectionEvent2.getOutgoingModel(), this.context.getDialogParent())) {
            return;
        }

        // onRefChanged is not called here directly; it runs through the task handed to the
        // extension check.
        checkExtensionsEnabled((HgRepositoryNode) Assertions.checkNotNull(paramSelectionEvent2.getSingleSelection()),
                new HashSet(Arrays.asList(HgExtension.MQ, HgExtension.STRIP)), this.refName, this.context,
                new RefUpdateTask(this, paramSelectionEvent2));
    }
}
