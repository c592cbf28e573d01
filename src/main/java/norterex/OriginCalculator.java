/*
 * Finds where a given block of lines may have come from among the changes of a commit, producing
 * one OriginKey per candidate or per failed change. calculate walks each ConflictRegion, and
 * findOriginMatches turns its changed chunks into text. The OriginMatcher is asked for similar
 * regions, and each hit becomes a similarity Change with positions mapped back to both files. An
 * optional hint Change is placed first when its file is among the changes. More perfect matches
 * than MAX_PERFECT_MATCHES replace the whole result with one error entry per change.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OriginCalculator implements ContentCalculator {
    private static final Logger2 logger = LoggerFactory.getLogger("deepgit.core.origins.calculation");
    /**
     * Cap on perfect matches (similarity of at least 1) across all changes of one calculate call,
     * read through SystemProps from the moveDetection.maxPerfectMatches property.
     */
    private static final int MAX_PERFECT_MATCHES = SystemProps.getIntProperty("moveDetection.maxPerfectMatches", 1, 128, 16);
    private final List lines;
    /**
     * Added to the matcher's left positions to turn them into positions in filePath at commitId.
     */
    private final int blockOffset;
    private final int lineIndex;
    private final Charset charset;
    private final UnixPath filePath;
    private final TextSource2 commitId;
    private final OriginMatcher matcher;
    private final Change originHint;

    /**
     * Calls UiThread.checkSwtThread before anything else; lineIndex must be a valid index into
     * lines.
     */
    public OriginCalculator(UnixPath filePath, TextSource2 commitId, List lines, int blockOffset, int lineIndex, Charset charset, OriginMatcher matcher, @Nullable Change originHint) {
        UiThread.checkSwtThread();
        Assertions.check(lineIndex < lines.size());
        this.commitId = commitId;
        this.filePath = filePath;
        this.lines = lines;
        this.blockOffset = blockOffset;
        this.lineIndex = lineIndex;
        this.charset = charset;
        this.matcher = matcher;
        this.originHint = originHint;
    }

    @Override
    public List calculate(@NotNull List changes, @NotNull RepositoryHandle repositoryHandle, @NotNull ProgressListener4 progress, @NotNull CancelToken cancelToken) throws IOException, NorteRexException {
        List result = new ArrayList<>();
        GitRepository repository = repositoryHandle.getRepository();
        LineReader lineReader = new LineReader(false);
        int perfectMatches = 0;
        OriginKey hintMatchEntry = null;
        OriginKey hintMatchEntryAlias = null;
        // Add a suggested origin as first element
        for (ConflictRegion change : (List<ConflictRegion>) changes) {
            // Seeds the hint entries before any matching. A change whose ref name equals the
            // hint's current path gets the hint as it is, plus a second entry with the alias
            // stripped when the hint has one; a later equal change overwrites an earlier one.
            if (originHint != null) {
                Change originHint = this.originHint;
                if (change.getRefName().equals(originHint.getCurrent().getPath())) {
                    hintMatchEntry = new OriginKey(change, this.originHint, null);
                    if (this.originHint.getAlias() != null) {
                        hintMatchEntryAlias = new OriginKey(change, Change.withoutAlias(this.originHint), null);
                    } else {
                        hintMatchEntryAlias = hintMatchEntry;
                    }
                }
            }
        }
        for (ConflictRegion diffLine : (List<ConflictRegion>) changes) {
            TaskCancelledException.throwIfCancelled(cancelToken);
            // Changes flagged as coming from the cache get a binary-file error entry and one
            // progress step without being read.
            if (diffLine.isFromCache()) {
                progress.increaseProgress();
                result.add(new OriginKey(diffLine, null, new ReferenceEntry(ErrorKind.BINARY_FILE, "file is binary", diffLine.getRefName())));
            } else {
                for (Change match : (List<Change>) findOriginMatches(diffLine, repository, progress, lineReader)) {
                    // Perfect matches are counted across every change, not per change. Passing
                    // MAX_PERFECT_MATCHES discards everything gathered, including the hint
                    // entries, and returns one TOO_MANY_PERFECT_MATCHES entry per change.
                    if (Assertions.checkNotNull(match.getSimilarity()) >= 1) {
                        perfectMatches++;
                        if (perfectMatches > MAX_PERFECT_MATCHES) {
                            logger.info("More than " + MAX_PERFECT_MATCHES + " perfect matches for " + filePath + ":" + lineIndex + " (\"" + lines + "\") -- skipping origin detection");
                            result.clear();
                            for (ConflictRegion x : (List<ConflictRegion>) changes) {
                                result.add(new OriginKey(x, null, new ReferenceEntry(ErrorKind.TOO_MANY_PERFECT_MATCHES, "more than " + MAX_PERFECT_MATCHES + " perfect matches", x.getRefName())));
                            }
                            return result;
                        }
                    }
                    // Move suggested origin to top
                    if (originHint != null && isSameOrigin(match, originHint)) {
                        // A match for the hint is not added to result; instead both hint entries
                        // are rebuilt with this match's similarity. This needs hintMatchEntryAlias
                        // to have been set by the first loop, which checkNotNull enforces.
                        hintMatchEntry = new OriginKey(diffLine, Change.withSimilarity(originHint, Assertions.checkNotNull(match.getSimilarity())), null);
                        hintMatchEntryAlias = new OriginKey(diffLine, Change.withSimilarity(Assertions.checkNotNull(Assertions.checkNotNull(hintMatchEntryAlias).getOrigin()), Assertions.checkNotNull(match.getSimilarity())), null);
                    } else {
                        result.add(new OriginKey(diffLine, match, null));
                    }
                }
            }
        }
        // The hint goes to index 0: with its alias when nothing else matched, otherwise the
        // alias-free version, which is the same entry when the hint had no alias.
        if (hintMatchEntry != null) {
            if (result.isEmpty()) {
                result.add(0, hintMatchEntry);
            } else {
                result.add(0, hintMatchEntryAlias);
            }
        }
        return result;
    }

    @NotNull
    public OriginMatcher getMatcher() {
        @NotNull OriginMatcher matcher2 = this.matcher;
        return matcher2;
    }

    /**
     * Collects the blocks of the given change that the matcher finds similar to the configured lines.
     */
    @NotNull
    private List findOriginMatches(ConflictRegion line, GitRepository repository, ProgressListener4 watch, LineReader lineReader) throws IOException, NorteRexException {
        BlockSplit lineBlock;
        RefMapping details;
        Commit currentLine = line.getHelper();
        // A change without a helper commit must be a pure addition with no details, and it yields
        // no matches.
        if (currentLine == null) {
            Assertions.check(line.getDetails() == null);
            Assertions.check(line.getSource() == CommitChangeKind.ADDITION);
            @NotNull List list = Collections.emptyList();
            return list;
        }
        Commit assertNotNull = Assertions.checkNotNull(currentLine);
        SourcedPath sourcedPath = assertNotNull.getSourcedPath();
        TextSource2 currentCommitIdOriginal = sourcedPath.getSource();
        UnixPath originalFile = sourcedPath.getPath();
        // For non-removals only the chunks listed in details are examined; missing details or an
        // empty item list give an empty result.
        if (line.getSource() != CommitChangeKind.REMOVAL) {
            details = line.getDetails();
            if (details != null && !details.getItems().isEmpty()) {
                lineBlock = LineReader.readRequired(sourcedPath, repository, lineReader);
            } else {
                @NotNull List empty = Collections.emptyList();
                return empty;
            }
        } else {
            // Treat the whole removed content as one changed block
            Assertions.check(line.getDetails() == null);
            lineBlock = LineReader.readRequired(sourcedPath, repository, lineReader);
            LineSequence removedLines = (LineSequence) lineBlock.getFirst();
            if (removedLines.size() < 1) {
                @NotNull List empty2 = Collections.emptyList();
                return empty2;
            }
            // A removal becomes one synthetic chunk over all old lines with an empty new side:
            // five removed lines give old 0..4 and new 0..-1.
            details = new RefMapping(Collections.singletonList(new DiffChunk("different", 0, removedLines.size() - 1, 0, -1)), line.getCommit(), sourcedPath);
        }
        LineSequence lines2 = (LineSequence) lineBlock.getFirst();
        // The charset reported by readRequired wins; the constructor's charset is the fallback
        // when none is reported.
        Charset actualCharset = lineBlock.getSecond() != null ? (Charset) lineBlock.getSecond() : charset;
        List newLines = new ArrayList();
        for (DiffChunk diffLine : (List<DiffChunk>) details.getItems()) {
            List textLines = new ArrayList();
            // Chunks with no old lines are skipped entirely and do not advance progress.
            if (diffLine.getOldLength() != 0) {
                for (int i = diffLine.getStartOld(); i <= diffLine.getEndOld(); i++) {
                    textLines.add(new String(lines2.getLine(i).getBytes(), actualCharset));
                }
                final SourcedPath currentCommitIdOriginal2 = sourcedPath;
                logger.debug(() -> {
                    return "Checking similarity for '" + currentCommitIdOriginal2 + "', block " + diffLine.getStartOld() + ":" + diffLine.getEndOld();
                });
                for (ConnectorMatch connectorMatch : (List<ConnectorMatch>) matcher.match(lines, lineIndex, textLines, sourcedPath, diffLine.getStartOld(), diffLine.getStartNew())) {
                    SourcedPath mappedCommitId = sourcedPath;
                    PullRequestLookup resolver = new PullRequestLookup(repository);
                    // Each match resolves the commit for the sourced path, following only primary
                    // parents; a failure aborts the whole calculation with NorteRexException.
                    TextSource2 currentCommitId2 = resolver.findPullRequest(mappedCommitId, ParentMode2.PRIMARY_PARENT_ONLY, CancelToken.NEVER);
                    if (currentCommitId2 == null) {
                        throw new NorteRexException("Could not determine change commit for " + currentCommitIdOriginal);
                    }
                    GitCommitInfo currentCommit = repository.getCommitTree(currentCommitId2);
                    // Left positions are shifted by blockOffset into filePath at commitId, and
                    // right positions by the chunk's old start into originalFile at the resolved
                    // commit: blockOffset 100 with leftStart 2 gives 102, and startOld 40 with
                    // rightStart 3 gives 43.
                    newLines.add(Change.similarity(new LineRange(filePath, commitId, blockOffset + connectorMatch.getLeftStart(), blockOffset + connectorMatch.getLeftEnd(), blockOffset + connectorMatch.getLeftLine()), new LineRange(originalFile, currentCommit.getCommitId(), diffLine.getStartOld() + connectorMatch.getRightStart(), diffLine.getStartOld() + connectorMatch.getRightEnd(), diffLine.getStartOld() + connectorMatch.getRightLine()), connectorMatch.getSimilarity()));
                }
                // Progress advances once per examined chunk, whatever the number of matches.
                watch.increaseProgress();
            }
        }
        @NotNull List list2 = newLines;
        return list2;
    }

    /**
     * Compares only the before ranges: a proposal matches the hint directly, or through the hint's
     * alias when one is set.
     */
    private static boolean isSameOrigin(@NotNull Change proposal, @NotNull Change originHint) {
        LineRange originHintAlias = originHint.getAlias();
        return Change.isSameEntry(proposal.getBefore(), originHint.getBefore()) || originHintAlias != null && (Change.isSameEntry(proposal.getBefore(), originHintAlias));
    }
}
