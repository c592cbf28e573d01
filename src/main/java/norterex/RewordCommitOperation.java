/*
 * Builds the target set through the static resolveRewordTarget, which AmendAuthorOperation also
 * calls. performOperation makes the reworded commit through cherryPickByName with the new message
 * and optional author, then cherry-picks each listed commit. It returns the reworded commit's
 * revision. The Object-typed run casts its environment and forwards to the typed run. The typed
 * run calls the base run and then the completion callback.
 */
package norterex;

import java.util.Collections;
import java.util.List;

/**
 * Changes the message of <code>commit</code> and cherry-picks the remaining
 * commits on top of it again.
 */
public final class RewordCommitOperation extends
                            AbstractCommitRearrangeOperation {
    /**
     * The commit to reword; it is looked up again when loadEntries runs.
     */
    private final TextSource2 commit;
    private final String newMessage;
    /**
     * May be null; it is passed to cherryPickByName as is.
     */
    private final String author;
    /**
     * Invoked after the operation has run.
     */
    private final Runnable onComplete;

    /*
     * +-----------------------------------------+
     * |                                         |
     * |  STATIC METHODS                         |
     * |                                         |
     * +-----------------------------------------+
     */

    @org.jetbrains.annotations.NotNull
    public static BlockSplit resolveRewordTarget(final TextSource2 commit, @org.jetbrains.annotations.NotNull final GitRepositoryHandle repo)
            throws NorteRexException {
        // Only repo is checked, so a null commit goes on to getCommitInfo.
        if (repo == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        final GitCommitInfo selCommit = repo.getCommitInfo(commit);
        /* A commit without parents is reported as not found */
        final List<TextSource2> parents = selCommit.getParents();
        // This exception is thrown for any commit without parents, so a root commit can never be
        // reworded.
        if (parents.isEmpty())
            throw new NorteRexException("Commit " + commit + " not found.");
        // The id reported by the commit info is used, not the value passed in.
        final TextSource2 amendCommit = selCommit.getCommitId();
        // Shape shared with AmendAuthorOperation: an outer pair of an inner pair (a one-element id
        // set, false) and a null second part.
        final BlockSplit result = new BlockSplit(new BlockSplit(Collections.singleton(amendCommit), false), null);
        if (result == null)
        {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }
    /*
     * +-----------------------------------------+
     * |                                         |
     * |  INITIALIZATION                         |
     * |                                         |
     * +-----------------------------------------+
     */

    public RewordCommitOperation(@org.jetbrains.annotations.NotNull final GitRepoSnapshot repo, @org.jetbrains.annotations.NotNull final TextSource2 amendedCommit,
                                 @org.jetbrains.annotations.NotNull final String commitMessage, @org.jetbrains.annotations.Nullable final String commitAuthor, @org.jetbrains.annotations.NotNull final CommandCallback3 owner,
                                 @org.jetbrains.annotations.NotNull final StashSettingsProvider settings, @org.jetbrains.annotations.NotNull final Runnable onComplete, @org.jetbrains.annotations.NotNull final DialogParent resources) {
        // super runs before the checks, so the base class receives arguments that may still be
        // rejected below.
        super("Edit Commit Message", repo, owner, settings, resources);
        if (repo == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (amendedCommit == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (commitMessage == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (owner == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if (settings == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        }
        if (onComplete == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        }
        if (resources == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
        }
        // commitAuthor is stored without a check, since null is allowed.
        this.commit = amendedCommit;
        this.newMessage = commitMessage;
        this.author = commitAuthor;
        this.onComplete = onComplete;
    }

    /*
     * +-----------------------------------------+
     * |                                         |
     * |  IMPLEMENTATION                         |
     * |                                         |
     * +-----------------------------------------+
     */

    @Override
    @org.jetbrains.annotations.NotNull
    protected BlockSplit loadEntries(@org.jetbrains.annotations.NotNull final GitRepositoryHandle repo) throws NorteRexException {
        if (repo == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Rewording has no target of its own; it reuses the static resolution.
        final BlockSplit result = resolveRewordTarget(this.commit, repo);
        if (result == null)
        {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    protected TextSource2 performOperation(@org.jetbrains.annotations.NotNull final List commitsToApply,
                                          @org.jetbrains.annotations.Nullable final Object arg, final CherryPickExecutor actions,
                                          @org.jetbrains.annotations.NotNull final ProgressMonitor progress) throws NorteRexException {
        if (commitsToApply == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (progress == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        // The new commit is made before the replay loop, and its revision is the value returned.
        final TextSource2 result = actions.cherryPickByName(this.newMessage, this.author);
        final ProgressIterator i = new ProgressIterator(commitsToApply, progress);
        while (i.hasNext()) {
            final TextSource2 hash = (TextSource2) i.next();
            progress.setText(DialogStrings.appendEllipsis("Cherry picking " + ShortSha.shortenSource(hash)));
            // Each remaining commit is picked in list order with the flag true.
            actions.cherryPick(hash, true);
        }
        return result;
    }

    /**
     * onComplete runs only after the base run returns normally. If the base run throws, the
     * callback is skipped.
     */
    public EdtResult run(@org.jetbrains.annotations.NotNull final EnvironmentFactory env, @org.jetbrains.annotations.NotNull final OutputLineSink stderr, @org.jetbrains.annotations.NotNull final PathChangeListener listener,
                                @org.jetbrains.annotations.NotNull final ProgressMonitor progress, @org.jetbrains.annotations.NotNull final CancelToken cancelToken)
            throws NorteRexException {
        if (env == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (stderr == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (listener == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (progress == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (cancelToken == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        /* Execute super */
        final EdtResult result = super.run(env, stderr, listener, progress, cancelToken);
        /* Call the callback handler */
        this.onComplete.run();
        // The base result is returned unchanged after the callback.
        return result;
    }

    /**
     * Override for callers that hold an untyped environment. A non-EnvironmentFactory value throws
     * ClassCastException.
     */
    @Override
    public EdtResult run(@org.jetbrains.annotations.NotNull final Object env, @org.jetbrains.annotations.NotNull final OutputLineSink stderr, @org.jetbrains.annotations.NotNull final PathChangeListener listener,
                                @org.jetbrains.annotations.NotNull final ProgressMonitor progress, @org.jetbrains.annotations.NotNull final CancelToken cancelToken) throws NorteRexException {
        if (env == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (stderr == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (listener == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (progress == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (cancelToken == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        // The cast selects the more specific EnvironmentFactory overload, not this method, so the
        // call does not recurse and onComplete runs once.
        return this.run((EnvironmentFactory)env, stderr, listener, progress, cancelToken);
    }
}
