/*
 * Decides whether one log row matches the current filter text by testing, in turn, each search
 * scope whose flag is set. The cheap string fields come first and the diff-based path and content
 * scans come last. GraphFilter.onMatcherChanged fixes the flags at construction, and view creation
 * is handed back to the owning GraphFilter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitMatcher implements CommitPredicate {
    final boolean ref;
    final TextMatcher matcher;
    final boolean author;
    final boolean committer;
    final boolean message;
    final boolean id;
    final boolean file;
    final boolean content;
    final GraphFilter owner;

    CommitMatcher(final GraphFilter owner, final boolean ref, final TextMatcher matcher, final boolean author, final boolean committer, final boolean message, final boolean id, final boolean file, final boolean content) {
        this.owner = owner;
        this.ref = ref;
        this.matcher = matcher;
        this.author = author;
        this.committer = committer;
        this.message = message;
        this.id = id;
        this.file = file;
        this.content = content;
    }

    @Override
public boolean matches(@NotNull LogCommitRow row, @NotNull GitRepository2 repository, CancelToken monitor) {
        // A row with no commit object never matches, whatever scopes are enabled.
        TextSource2 id = row.getCommit();

        if (GraphFilter.LOG.isDebugEnabled()) {
            GraphFilter.LOG.debug("Checking " + id);
        }

        if (id == null) {
            return false;
        }

        boolean matched = false;

        // The ref test stands apart from the else-if chain below, so the chain still runs after a
        // ref hit. Inside the chain, the first scope that matches skips the rest, so the costly
        // file and content diffs run only when every earlier enabled scope has failed.
        if (ref && GraphFilter.anyRefMatches(row.getRefs(), matcher)) {
            matched = true;
        }

        if (author && GraphFilter.matchesEither(row.getAuthorName(), row.getAuthorEmail(), matcher)) {
            matched = true;
        } else if (committer && GraphFilter.matchesEither(row.getCommitterName(), row.getCommitterEmail(), matcher)) {
            matched = true;
        } else if (message && GraphFilter.matchesEither(row.getName(), row.getLabel(), matcher)) {
            matched = true;
        } else if (this.id && FilterBar.matches(id.getValue(), matcher)) {
            matched = true;
        } else if (this.id && GraphFilter.matchesObjectById(owner.repositories, row, matcher)) {
            matched = true;
        } else if (file && GraphFilter.matchesPathInDiff(row, repository, matcher, monitor)) {
            matched = true;
        } else if (content && GraphFilter.matchesContentInDiff(row, repository, matcher, monitor)) {
            matched = true;
        }

        if (GraphFilter.LOG.isDebugEnabled()) {
            GraphFilter.LOG.debug(" ... " + (matched ? "matching" : "not-matching"));
        }

        return matched;
    }

    @Override
public GraphModel2 createView(NodeFactoryCreator node, NodeMatcher matcher) {
        // Delegates to the owner, so the view depends on GraphFilter and not on these flags.
        return this.owner.createView(node, matcher);
    }
}
