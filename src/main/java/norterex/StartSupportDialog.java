/*
 * Start dialog for support branches: it passes its labels and settings through to
 * StartBranchDialog. When the operation starts, it checks out a branch named by the inherited
 * savedName, passing fetchSelected along.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

class StartSupportDialog extends  StartBranchDialog {
    final SupportBranchStartAction owner;

    StartSupportDialog(SupportBranchStartAction owner, String prefix, Set remoteBranches, ValueHolder2 owner1,
                      String fetchLabelId, String labelText, String messageLabel,
                      String hintMessage, String refresher, Settings repository, String switchLabelId,
                      boolean forcePull, Image image, WindowStateProvider repositoryState, DialogParent dialogParent) {
        super(prefix, remoteBranches, owner1, fetchLabelId, labelText, messageLabel, hintMessage, refresher,
                repository, switchLabelId, forcePull, image, repositoryState, dialogParent);
        this.owner = owner;
    }

    @Override
    protected void startOperation(@NotNull ProviderChecker checker, @NotNull PathChangeListener executor, @NotNull CommandListener listener) throws NorteRexException {
        // A new GitFlowOperations is created from the checker each time the operation starts.
        GitFlowOperations stream = checker.createChecker();
        // Progress goes to the given executor and listener. A failure propagates as
        // NorteRexException.
        stream.checkoutNamedBranch(savedName, fetchSelected, executor, listener);
    }
}
