/*
 * Runs git worktree prune on one repository and then returns a UI action that removes repository
 * nodes left behind for the given folders. Before the action is built, the folders of worktrees
 * git still lists are removed from the files set, which is changed in place. The action takes the
 * root node's write lock and collects every repository found for a remaining folder that is not
 * visible. It removes them in one call and releases the lock in a finally block.
 */
package norterex;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class WorktreePruneTask extends SingleRepositoryTask {
    final PruneObsoleteWorktreesAction owner;
    /**
     * Folders to clean up. executeOn removes the still-valid worktree directories from this set,
     * so the set passed to the constructor is changed too.
     */
    final Set files;

    WorktreePruneTask ( PruneObsoleteWorktreesAction owner, RepositoryRoot repository, Set files ) {
        super ( repository );
        this.owner = owner;
        this.files = files;
    }

    @Override
    protected EdtResult executeOn ( @NotNull Changeset repoInfo, @NotNull ClientEnvironment env, @NotNull OutputLineSink console,
                             @NotNull PathChangeListener diffObserver, @NotNull ProgressMonitor monitor,
                             @NotNull CancelToken cancelToken ) {
        // Arguments are checked in order, with indices 0 to 5 in the messages.
        if ( repoInfo == null ) {
            throw new IllegalArgumentException ( String.format (
                    "Argument %s for @NotNull parameter must not be null", "0" ) );
        } else if ( env == null ) {
            throw new IllegalArgumentException ( String.format (
                    "Argument %s for @NotNull parameter must not be null", "1" ) );
        } else if ( console == null ) {
            throw new IllegalArgumentException ( String.format (
                    "Argument %s for @NotNull parameter must not be null", "2" ) );
        } else if ( diffObserver == null ) {
            throw new IllegalArgumentException ( String.format (
                    "Argument %s for @NotNull parameter must not be null", "3" ) );
        } else if ( monitor == null ) {
            throw new IllegalArgumentException ( String.format (
                    "Argument %s for @NotNull parameter must not be null", "4" ) );
        } else if ( cancelToken == null ) {
            throw new IllegalArgumentException ( String.format (
                    "Argument %s for @NotNull parameter must not be null", "5" ) );
        } else {
            // Prune runs first, so the worktree list read next reflects git's state after pruning.
            env.getGitWorktreeCommand ().prune ( console.getOutputMode () );

            //filter out folders of worktrees that are valid so that only orphaned worktree folders remain
            WorktreeList worktrees = WorktreeList.fromRepository ( env.getGitRepo () );
            // A null list skips filtering, and every folder in files stays a candidate.
            if(worktrees != null) {
                // removeAll drops only entries equal to an element of getWorkDirs; a folder given
                // under another path form stays in the set.
                this.files.removeAll(worktrees.getWorkDirs());
            }

            //build the action
            Set files = this.files;
            // The action runs later. If no folders remain after filtering, it does nothing and
            // takes no lock.
            return ( parent ) -> {
                if ( !files.isEmpty () ) {
                    ClientContext context = owner.repository.getRootNode ();
                    // The write lock is held across the lookups and the removal, and the finally
                    // block releases it even if a lookup or the removal throws.
                    context.writeLock ();

                    try {
                        // A HashSet adds each repository once, so two folders that resolve to the
                        // same repository produce a single entry.
                        Set repositories = new HashSet ( files.size () );
                        Iterator cleanedFilesIter = files.iterator ();

                        while ( cleanedFilesIter.hasNext () ) {
                            File file = (File) cleanedFilesIter.next ();
                            Repository nestedRepository = context.findRepository ( file );
                            // Folders with no repository, or whose repository is visible, are
                            // skipped.
                            if ( nestedRepository != null && !nestedRepository.isVisible () ) {
                                repositories.add ( nestedRepository );
                            }
                        }
                        // Only the collected repositories are removed; the second argument is an
                        // empty set.
                        context.removeRepositories ( repositories, Collections.emptySet () );
                    } finally {
                        context.writeUnlock ();
                    }
                }
            };
        }
    }
}
