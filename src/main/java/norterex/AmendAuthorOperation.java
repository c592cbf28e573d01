/*
 * Rewrites the author name and e-mail of one commit and then replays the commits in the list it is
 * given on top of the rewritten commit. loadEntries reuses
 * RewordCommitOperation.resolveRewordTarget to choose the target commit. performOperation first
 * calls resetToRevision with the stored name and e-mail, then cherry-picks each commit in list
 * order. It returns the revision from that first step, not the last cherry-pick. All state is the
 * three final fields set once in the constructor.
 */
package norterex;

import java.util.List;

public final class AmendAuthorOperation extends
        AbstractCommitRearrangeOperation {
    /**
     * The commit whose author is replaced; loadEntries passes it to resolveRewordTarget.
     */
    private final TextSource2 commit;
    /**
     * Passed unchanged with authorEmail to resetToRevision, so an empty string is not rejected
     * here.
     */
    private final String authorName;
    private final String authorEmail;

    /*
     * +-----------------------------------------+
     * |                                         |
     * |  INITIALIZATION                         |
     * |                                         |
     * +-----------------------------------------+
     */

    public AmendAuthorOperation(@org.jetbrains.annotations.NotNull final GitRepoSnapshot repo, @org.jetbrains.annotations.NotNull final TextSource2 amendedCommit,
                                @org.jetbrains.annotations.NotNull final String authorName, @org.jetbrains.annotations.NotNull final String authorEmail,
                                @org.jetbrains.annotations.NotNull final CommandCallback3 owner,
                                @org.jetbrains.annotations.NotNull final StashSettingsProvider settings, @org.jetbrains.annotations.NotNull final DialogParent resources) {
        // Java requires super to run first, so the base class receives the arguments before the
        // null checks below reject any of them.
        super("Edit Commit Message", repo, owner, settings, resources);
        if (repo == null)
        {
            // The string names the zero-based parameter position, so "0" means repo and "6" means
            // resources.
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (amendedCommit == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (authorName == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (authorEmail == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (owner == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if (settings == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        }
        if (resources == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        }
        // The fields are assigned only after every check has passed, so a constructed operation
        // never holds a null commit, name or e-mail.
        this.commit = amendedCommit;
        this.authorName = authorName;
        this.authorEmail = authorEmail;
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
        // A commit without parents makes this throw NorteRexException. Otherwise the result pairs
        // a one-element set holding the commit's id with false, and leaves the second part null.
        final BlockSplit result = RewordCommitOperation.resolveRewordTarget(this.commit, repo);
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
        // Only parameters 0 and 3 are checked; arg and actions are not checked here.
        if (commitsToApply == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (progress == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        // The rewritten commit is made before any replay, and its revision is what the caller gets
        // back.
        final TextSource2 result = actions.resetToRevision(this.authorName, this.authorEmail);
        // ProgressIterator walks commitsToApply and reports progress to the monitor as it goes.
        final ProgressIterator i = new ProgressIterator(commitsToApply, progress);
        while (i.hasNext()) {
            final TextSource2 hash = (TextSource2) i.next();
            progress.setText(DialogStrings.appendEllipsis("Cherry picking " + ShortSha.shortenSource(hash)));
            // Each commit is picked with the flag true, one per step, in the order of
            // commitsToApply; an empty list leaves only the rewritten commit.
            actions.cherryPick(hash, true);
        }
        return result;
    }
}
