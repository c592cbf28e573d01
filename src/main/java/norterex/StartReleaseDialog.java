/*
 * Dialog for naming a new release branch. It passes every argument except owner to
 * StartBranchDialog, which may receive a null image, as StartReleaseAction gives. When the start
 * runs, it calls GitFlowOperations.resumeBranch with the saved name and the fetch choice.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

class StartReleaseDialog extends StartBranchDialog {
    final StartReleaseAction owner;

    StartReleaseDialog(final StartReleaseAction owner,
                          final String prefix,
                          final Set potentialNames,
                          final ValueHolder2 nameProvider,
                          final String remote,
                          final String name,
                          final String shortName,
                          final String messageText,
                          final String fetchText,
                          final Settings settings,
                          final String fetchKey,
                          final boolean enabled,
                          final Image image,
                          final WindowStateProvider windowState,
                          final DialogParent parent) {
        super(prefix, potentialNames, nameProvider, remote, name, shortName, messageText, fetchText,
            settings, fetchKey, enabled, image, windowState, parent);
        this.owner = owner;
    }

    /**
     * Errors from resumeBranch propagate as NorteRexException to the caller of startOperation.
     */
    @Override
    protected void startOperation(@NotNull final ProviderChecker provider,
                                  @NotNull final PathChangeListener changeListener,
                                  @NotNull final CommandListener commandListener) throws NorteRexException {
        // Each start gets a fresh GitFlowOperations from the provider.
        final GitFlowOperations operations = provider.createChecker();
        // savedName and fetchSelected come from StartBranchDialog. The prompt uses this dialog's
        // title and owner when a fast-forward decision is needed.
        operations.resumeBranch(savedName, fetchSelected,
            new FastForwardPrompt(getTitle(), getOwner()),
                changeListener, commandListener);
    }
}
