/*
 * Start-branch dialog for hotfixes whose startOperation creates the new branch through the
 * provider's git-flow operations, using the name and fetch choice that StartBranchDialog captured.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

class StartHotfixPage extends StartBranchDialog
{
    final StartHotfixCommand command;

    StartHotfixPage(StartHotfixCommand command, String branchPrefix, Set refRepositories, ValueHolder2 messageHolder, String defaultMessage, String branch, String branch2, String enterNewBranch, String fetchFrom, Settings settings, String fetchKey, boolean canFetch, Image icon, WindowStateProvider windowStateProvider, DialogParent parent)
    {
        super(branchPrefix, refRepositories, messageHolder, defaultMessage, branch, branch2, enterNewBranch, fetchFrom, settings, fetchKey, canFetch, icon, windowStateProvider, parent);
        this.command = command;
    }

    @Override
    protected void startOperation(@NotNull ProviderChecker provider,
                                  @NotNull PathChangeListener changeListener,
                                  @NotNull CommandListener commandListener)
            throws NorteRexException
    {
        // savedName and fetchSelected come from StartBranchDialog; a new fast-forward prompt
        // titled like this dialog is created for each start.
        provider.createChecker().startNewBranch(savedName, fetchSelected, new FastForwardPrompt(getTitle(), getOwner()), changeListener, commandListener);
    }
}
