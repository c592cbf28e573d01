/*
 * Finds the worktrees git reports as prunable for one repository and turns the result into a UI
 * action. run casts the environment factory and delegates to buildPruneAction. buildPruneAction
 * queries git inside a client environment that is closed before the action is returned. The
 * returned action runs later with a dialog parent. It shows an info message when nothing is
 * prunable; otherwise it lists every worktree in a selection dialog whose handler is a
 * PruneWorktreesTask carrying this task, the repository and the selected set.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class FindPrunableWorktreesTask implements CommandSource {
    final PruneObsoleteWorktreesAction owner;
    final RepositoryRoot repository;
    /**
     * Set handed on unchanged to PruneWorktreesTask when the dialog is shown.
     */
    final Set selected;

    FindPrunableWorktreesTask ( PruneObsoleteWorktreesAction owner, RepositoryRoot repository, Set selected ) {
        this.owner = owner;
        this.repository = repository;
        this.selected = selected;
    }

    @NotNull
    @Override
    public Set getKeys() {
        // The task is keyed by the repository directory alone, as a one-element set.
        return Collections.singleton(repository.getDirectory());
    }

    /**
     * Queries the obsolete worktrees and builds the action that asks the user to confirm pruning them.
     *
     * @param factory a factory for {@link ClientEnvironment clientEnvironment}s
     * @param monitor progress monitor
     * @param cancelToken cancellation token
     * @param errors sink for non-fatal errors
     * @return the action to prompt the user
     * @throws NorteRexException in case of failure
     **/
    public EdtResult buildPruneAction ( @NotNull ClientEnvironmentFactory factory, @NotNull ProgressMonitor monitor,
                                   @NotNull CancelToken cancelToken, @NotNull OutputLineSink errors ) throws NorteRexException {
        // Each null argument is rejected, with its position given as the index: 0 factory, 1
        // monitor, 2 cancelToken, 3 errors.
        if ( factory == null ) {
            throw new IllegalArgumentException ( String.format (
                    "Argument %s for @NotNull parameter must not be null", "0" ) );
        } else if ( monitor == null ) {
            throw new IllegalArgumentException ( String.format (
                    "Argument %s for @NotNull parameter must not be null", "1" ) );
        } else if ( cancelToken == null ) {
            throw new IllegalArgumentException ( String.format (
                    "Argument %s for @NotNull parameter must not be null", "2" ) );
        } else if ( errors == null ) {
            throw new IllegalArgumentException ( String.format (
                    "Argument %s for @NotNull parameter must not be null", "3" ) );
        } else {
            List worktrees;
            // try-with-resources closes the environment as soon as the listing is read, so the
            // returned action never uses it. An exception from listPrunable propagates after the
            // close.
            try ( ClientEnvironment env = factory.createClientEnvironment ( repository ) ) {
                worktrees = env.getGitWorktreeCommand ().listPrunable ( errors.getOutputMode () ); //query for worktrees that can be pruned
            }

            // The lambda captures these locals and passes them to the prune task.
            RepositoryRoot repository = this.repository;
            Set selected = this.selected;

            // Nothing is shown here; the caller runs this lambda later with the dialog parent.
            return dialogParent -> {
                if (worktrees.isEmpty()) { //all worktrees are still valid
                    // OptionHandler.DUMMY is passed because no answer from the info dialog is
                    // acted on.
                    MessageDialog.showInfo(
                            "Prune Obsolete Worktrees",
                            "No worktree to prune.",
                            "All your worktrees are still available.",
                            false,
                            dialogParent
                    ).show(OptionHandler.DUMMY);
                }
                else { //ask user to confirm and prune them
                    // Each label joins the display path with the head title. For example, a
                    // worktree at /w/feature whose head title is main becomes "/w/feature (main)"
                    // if toDisplayPath leaves the path as is.
                    List labels = new ArrayList (worktrees.size());

                    for(Object t : worktrees) {
                        WorktreeInfo worktree = (WorktreeInfo) t;
                        labels.add( PathPrefixMap.toDisplayPath(worktree.workDir) + " (" + worktree.head.getTitle() + ")" );
                    }

                    ItemSelectionDialog dialog = new ItemSelectionDialog (
                            labels,
                            "Prune Obsolete Worktrees",
                            "Are you sure to prune following worktrees?",
                            "Git reported following worktrees as obsolete:",
                            "Prune Worktrees",
                            dialogParent
                    );

                    dialog.setSettings("worktree.prune", owner.worktreeCommand);
                    // Here this refers to the outer FindPrunableWorktreesTask, not the lambda. It
                    // is passed with the captured repository and selected set.
                    dialog.show(new PruneWorktreesTask ( this, repository, selected ) );
                }

            };
        }
    }

    @Override
    public EdtResult run ( @NotNull Object environmentFactory, @NotNull OutputLineSink errors, @NotNull PathChangeListener listener,
                 @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken ) throws NorteRexException {
        if ( environmentFactory == null ) {
            throw new IllegalArgumentException ( String.format (
                    "Argument %s for @NotNull parameter must not be null", "0" ) );
        } else if ( monitor == null ) {
            throw new IllegalArgumentException ( String.format (
                    "Argument %s for @NotNull parameter must not be null", "1" ) );
        } else if ( cancelToken == null ) {
            throw new IllegalArgumentException ( String.format (
                    "Argument %s for @NotNull parameter must not be null", "2" ) );
        } else if ( errors == null ) {
            throw new IllegalArgumentException ( String.format (
                    "Argument %s for @NotNull parameter must not be null", "3" ) );
        } else {
            // The cast requires a ClientEnvironmentFactory; any other type throws
            // ClassCastException before any git query runs.
            return this.buildPruneAction ( (ClientEnvironmentFactory) environmentFactory, monitor, cancelToken, errors );
        }
    }
}
