/*
 * Commit-log text filter. It registers seven toggleable search scopes, builds a CommitMatcher from
 * their current values each time the filter text changes, and provides the static helpers that
 * CommitMatcher and the diff callbacks call. Control runs from the options, through
 * onMatcherChanged, to CommitMatcher.matches, which reaches these helpers and, for file and
 * content scopes, a TreeDiffWalker driving DiffPathMatcher or DiffContentMatcher.
 */
package norterex;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.diff.RawText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphFilter extends AbstractLogFilter {
    /**
     * Shared with CommitMatcher, which logs each row checked and its outcome here.
     */
    final static Logger2 LOG = LoggerFactory.getLogger("norterex.log.graph.filter");

    private static final Charset UTF8 = StandardCharsets.UTF_8;

    /**
     * Used by matchesObjectById to map a commit hash to a revision.
     */
    final GitSvnMetadataCodec repositories = new GitSvnMetadataCodec();

    public GraphFilter(@NotNull final FilterState options) {
        super(options);
    }

    @Override
    protected void initFilter(final FilterState options) {
        final String filterAuthor = "author";
        final String filterCommitter = "committer";
        final String filterMessage = "message";
        final String filterReferences = "ref";
        final String filterCommitId = "id";
        final String filterFile = "file";
        final String filterContent = "content";

        // The five string-based scopes are registered with true values. The two diff-based scopes,
        // file and content, are registered with false.
        options.putState(filterAuthor, true, true);
        options.putState(filterCommitter, true, true);
        options.putState(filterMessage, true, true);
        options.putState(filterReferences, true, true);
        options.putState(filterCommitId, true, true);
        options.putState(filterFile, false, false);
        options.putState(filterContent, false, false);
    }

    @Override
    protected void applyFilter(final FilterBar bar, final FilterState options) {
        // The second argument is the state key and must equal the keys used in initFilter and
        // onMatcherChanged. The first is only the label.
        bar.addListener(new FilterToggleAction("Author", "author", options, bar));
    bar.addListener(new FilterToggleAction("Committer", "committer", options, bar));
    bar.addListener(new FilterToggleAction("Message", "message", options, bar));
    bar.addListener(new FilterToggleAction("Branches and Tags", "ref", options, bar));
    bar.addListener(new FilterToggleAction("ID", "id", options, bar));
    bar.addListener(new FilterToggleAction("File (expensive)", "file", options, bar));
    bar.addListener(new FilterToggleAction("File Content (very expensive)", "content", options, bar));
    }

    private CommitPredicate commitMatcher;

    @Override
protected void onMatcherChanged(@Nullable TextMatcher matcher, @NotNull FilterState options) {
        // A null matcher clears the predicate, so getMatcher returns null.
        if (matcher == null) {
            this.commitMatcher = null;
            return;
        }

        // The flags are read once here. A later toggle change has no effect on this CommitMatcher
        // until onMatcherChanged runs again.
        final boolean ref = options.isStateEnabled("ref");
        final boolean author = options.isStateEnabled("author");
        final boolean content = options.isStateEnabled("content");
        final boolean committer = options.isStateEnabled("committer");
        final boolean file = options.isStateEnabled("file");
        final boolean message = options.isStateEnabled("message");
        final boolean id = options.isStateEnabled("id");
        this.commitMatcher = new CommitMatcher(this, ref, matcher, author, committer, message, id, file, content);
    }
    @Nullable
    public CommitPredicate getMatcher() {
        return this.commitMatcher;
    }

    /**
     * The model for a filtered log: rows are reported in topological order once it is known
     * whether they match.
     */
    @NotNull
    GraphModel2 createView(@NotNull NodeFactoryCreator factory, @NotNull NodeMatcher matcher) {
        return new TopoFilter(factory, matcher);
    }

    /**
     * refs is a raw collection whose elements are cast to BranchListItem. A match is tested on
     * each branch title, stopping at the first hit. An empty collection returns false.
     */
    static boolean anyRefMatches(@NotNull Collection refs, @NotNull TextMatcher m) {
        if (refs.isEmpty()) {
            return false;
        }

        for (Object oRef : refs) {
            BranchListItem ref = (BranchListItem) oRef;
            String name = ref.getBranch().getTitle();
            if (m.doesMatch(name)) {
                return true;
            }
        }

        return false;
    }

    static boolean matchesEither(@Nullable String a, @Nullable String b, @NotNull TextMatcher m) {
        return FilterBar.matches(a, m) || FilterBar.matches(b, m);
    }

    /**
     * A row with no hash, or one whose lookup throws CommitParseException, does not match.
     * Otherwise the revision is turned into text with String.valueOf, so a revision number typed
     * as filter text can find the commit.
     */
    static boolean matchesObjectById(GitSvnMetadataCodec repositories, LogCommitRow row, TextMatcher matcher) {
        String sourceObjectId = row.getHash();
        if (sourceObjectId == null) {
            return false;
        }

        try {
            CommitMeta item = repositories.lookupLocation(sourceObjectId);
            if (matcher.doesMatch(String.valueOf(item.getRevision()))) {
                return true;
            }
        } catch (CommitParseException ignored) {
        }

        return false;
    }

    /**
     * The one-element array lets the callback report its result from inside the walk.
     */
    static boolean matchesPathInDiff(@NotNull LogCommitRow commit, @NotNull GitRepository2 repository, @NotNull TextMatcher m, @NotNull CancelToken monitor) {
        final boolean[] found = {false};

        final DiffPathMatcher cmd = new DiffPathMatcher(found, m, monitor);

        final TreeDiffWalker walker = new TreeDiffWalker(repository, false, false);
        // Passing only the first parent means a merge is compared with its first parent alone. A
        // commit with no parents is walked against an empty list.
        List parents = commit.getLabels();
        // only the first parent is compared
        walker.walk(parents.size() > 0 ? parents.subList(0, 1) : Collections.<TextSource2>emptyList(), commit.getCommitId(), cmd);

        return found[0];
    }

    static boolean matchesContentInDiff(@NotNull LogCommitRow commit, @NotNull GitRepository2 repository, @NotNull TextMatcher m, @NotNull CancelToken monitor) {
        final boolean[] found = {false};

        final DiffContentMatcher walker = new DiffContentMatcher(repository, commit, found, m, monitor);

        final TreeDiffWalker differ = new TreeDiffWalker(repository, false, false);
        List parents = commit.getLabels();
        // only the first parent is compared
        differ.walk(parents.size() > 0 ? parents.subList(0, 1) : Collections.<TextSource2>emptyList(), commit.getCommitId(), walker);

        return found[0];
    }

    /**
     * Binary data never matches. Text is decoded as UTF-8 and read line by line, returning at the
     * first matching line.
     */
    @SneakyThrows
    static boolean matchesTextLines(@NotNull byte[] bytes, @NotNull TextMatcher matcher) {
        if (RawText.isBinary(bytes)) {
            return false;
        }

        ByteArrayInputStream bufferStream = new ByteArrayInputStream(bytes);
        BufferedReader reader = new BufferedReader(new InputStreamReader(bufferStream, UTF8));

        String line = reader.readLine();

        while (line != null) {
            if (matcher.doesMatch(line)) {
                return true;
            }

            line = reader.readLine();
        }

        return false;
    }

    /**
     * The diff output goes to a discarded in-memory stream, so only the flag set by processEdits
     * matters.
     */
    static boolean matchesTextDiff(@NotNull byte[] a, @NotNull byte[] b, @NotNull TextMatcher m) throws IOException {
        final boolean[] found = {false};

        LineDiffMatcher matcher = new LineDiffMatcher(new HashMap(), found, m);

        matcher.diff(new ByteArrayInputStream(a), new ByteArrayInputStream(b),
                UTF8.name(), new OutputStreamWriter(new ByteArrayOutputStream()));

        return found[0];
    }

    static boolean matchesLines(LineSequence lines, int from, int to, TextMatcher m) {
        for (int i = from; i <= to; i++) {
            byte[] line = lines.getLine(i).getBytes();
            String ln = new String(line, UTF8);

            if (m.doesMatch(ln)) {
                return true;
            }
        }

        return false;
    }
}
