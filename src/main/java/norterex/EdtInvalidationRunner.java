/*
 * Runs on the event thread after ActionRunner has mapped the repositories, and rechecks whether
 * the action still applies. If it no longer does, the runner asks each repository to be rescanned
 * from its root and shows an error dialog titled with the action's name.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class EdtInvalidationRunner implements EdtResult {
    final Set repos;
    final ActionRunner runner;

    EdtInvalidationRunner(ActionRunner runner,
                          Set repos) {
        this.runner = runner;
        this.repos = repos;
    }

    @Override
    public void runInEdt(@NotNull DialogParent screen) {
        CommitSelection paths = runner.action.context.getDirectoryModel();
        // An error dialog is shown only when the check fails; a valid result does nothing.
        if (!isValid(paths))
            showError(screen);
    }

    private void showError(DialogParent screen) {
        // The suffix is whatever appendEllipsis adds: if it returns "a" followed by E, dropping
        // the first character leaves E.
        String suffix=DialogStrings.appendEllipsis("a").substring(1);
        String message=runner.action.commands.getName();
        // A name that ends with that suffix is shown without it, so a name "Add" followed by E
        // becomes "Add".
        if(message.endsWith(suffix))
            message=message.substring(0,message.length()-suffix.length());
        // The set removes duplicates, so each repository is notified once even when several nodes
        // share it.
        Set addressSet=new HashSet<>();
        for(HgRepositoryNode node:(Set<HgRepositoryNode>)repos)
            addressSet.add(Assertions.checkNotNull(node.getRepository()));
        for(LocalRepository remote:(Set<LocalRepository>)addressSet)
            runner.action.provider.getSettings().onItemsAdded(remote,
                    Collections.singleton(new ScanFilter(UnixPath.ROOT,DepthLevel.INFINITY)));
        Dialogs.showErrorAsync(message,
                "Operation is not applicable anymore on the selected repositories.",
                "After refreshing Mercurial meta information from file system, the operation has " +
                        "been found to be not applicable anymore.", false, screen);
    }

    private boolean isValid(CommitSelection paths) {
        // An empty repository set counts as not applicable, so it also leads to the error dialog.
        if (repos.size() > 0 && runner.action.isApplicable(repos, paths))
            return true;
        return false;
    }
}
