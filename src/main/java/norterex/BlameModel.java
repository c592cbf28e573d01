/*
 * Keeps the state behind a blame view: text options, the file and line being blamed, the blame
 * rows built from loaded content, the origin candidates for the selected line, commit files and a
 * compare file. Most setters first call UiThread.checkSwtThread, return early when nothing
 * changed, update dependent fields and then fire "model-changed" with one or more detail event
 * names through the event bus. The usual flow is setBlamePosition to request a file and line, then
 * setBlameSource once blame content arrives, which loadBlameData turns into rows. After that,
 * setOriginLinesMatch supplies candidates and setOriginSelection loads the origin side.
 * refreshOrigins and refreshLineMatches rederive the origin fields and the match highlighting on
 * both sides from the shared fields.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lists are held raw and each use casts elements to its expected type (StateItem, OriginKey,
 * ConflictRegion, LineState), so an element of another type only fails when it is read.
 */
@SuppressWarnings("rawtypes")
public class BlameModel {
    /**
     * Debug output goes through log(), which appends the current batch depth. Warnings are logged
     * directly when a requested selection is not part of its list.
     */
    private static final @NotNull Logger2 LOG = LoggerFactory.getLogger("deepgit.model");
    private final @NotNull RepositoryCache repository;
    private final @NotNull EventBus eventBus;
    private final @NotNull DateFormatSource settings;

    /**
     * Null means no override; getCharset then falls back to the platform default charset.
     */
    private @Nullable Charset customCharset;
    private boolean ignoreWhitespace;
    private boolean ignoreBlankLines;
    private boolean ignoreCase;
    private boolean showAllLines;
    /**
     * The view mode starts as blame. setViewMode derives logVisible from it and resets the origin
     * stage when the origins view is left.
     */
    private @NotNull AnnotationMode viewMode = AnnotationMode.blame;
    private boolean showBlame = true;
    private boolean logVisible = false;
    private boolean showOrigins = false;
    /**
     * Incremented only by a forced setBlamePosition, together with clearing the repository cache,
     * so readers can compare it to notice a full reset.
     */
    private int blameGeneration;
    private AnchoredValue blameFile;
    /**
     * Commit, path, line and a text-options snapshot of the requested blame; all null until the
     * first setBlamePosition, and equality with a new position decides whether that call does any
     * work.
     */
    private @NotNull BlameLocation blamePosition = new BlameLocation(null, null, null, null);
    /**
     * Bumped on every real change of blame file or commit and on every option change through
     * refreshOptions.
     */
    private int blameChangeCount;
    /**
     * Last change count passed to setBlameSource; logTarget is moved only when a larger count
     * arrives.
     */
    private int originChangeCount;
    private TextSource2 fileContents;
    private AnchoredValue previousBlameFile;
    /**
     * Commit, path and line of the blame content that is actually loaded, written by loadBlameData
     * and setBlameLineIndex; refreshLineMatches and updateOriginMatch compare it with
     * originLinesMatch.
     */
    private @NotNull BlameLocation blameLinePosition = new BlameLocation(null, null, null, null);
    private Node2 blameSource;
    private DockTreeNode blameContent;
    /**
     * Decoded text for each blame line, in the same order as blameLines.
     */
    private List blameLineTexts;
    /**
     * One StateItem per child of blameContent, built by buildBlameLines; loadBlameData asserts
     * that the two sizes match.
     */
    private List blameLines;
    private Credentials blameSegments;
    private @NotNull CompareKey logTarget = new CompareKey(null, null, null);
    private List formattedLines;
    private List formattedBlameDetails;
    private @NotNull CompareKey commitTarget = new CompareKey(null, null, null);
    private List commitFiles;
    private ConflictRegion commitFile;
    /**
     * Position for which the current origin candidates were computed, as given to
     * setOriginLinesMatch.
     */
    private @NotNull BlameLocation originLinesMatch = new BlameLocation(null, null, null, null);
    private @NotNull BlameLocation originPosition = new BlameLocation(null, null, null, null);
    private SourcedPath originCommitId;
    private List originCandidates;
    private OriginKey originCandidate;
    private Change originMatch;
    private List originCandidateFiles;
    private ConflictRegion selectedOriginFile;
    private ConflictRegion candidateFile;
    private RefMapping originDiff;
    private SourcedPath originFileId;
    private SourcedPath originBaseId;
    private Priority originConfidence;
    private OriginMatcher originMatchSet;
    /**
     * Reset to -1 whenever new candidates arrive or a forced reposition clears state;
     * setOriginProgress writes any other value.
     */
    private int originProgress = -1;
    private @NotNull BlameLocation originSelection = new BlameLocation(null, null, null, null);
    /**
     * In the candidate stage refreshOrigins derives origin data from originCandidate; in any other
     * stage it derives it from selectedOriginFile.
     */
    private @NotNull SourceKind originStage = SourceKind.candidate;
    private ConflictRegion originFile;
    private DiffResult origin;
    private ConflictRegion compareFile;
    private DiffResult compareContent;
    /**
     * Only counts nested beginBatch/endBatch calls and is printed with log messages; notify does
     * not read it.
     */
    private int batchDepth;
    /**
     * The allowMove flag of the last setBlamePosition; loadBlameData uses it to map the previously
     * selected line onto the new file when that line can't be kept.
     */
    private boolean blameFlag;

    public BlameModel(@NotNull RepositoryCache repository, @NotNull EventBus eventBus, @NotNull DateFormatSource dateFormatOptions) {
        this.repository = repository;
        this.eventBus = eventBus;
        this.settings = dateFormatOptions;
    }



    public @NotNull RepositoryCache getRepository() {
        return repository;
    }

    public @NotNull EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Returns the override when one is set, otherwise the JVM default charset.
     */
    public @NotNull Charset getCharset() {
        return customCharset != null ? customCharset : Charset.defaultCharset();
    }

    public @Nullable Charset getCustomCharset() {
        return customCharset;
    }

    /**
     * Equal values, including both null, return without refreshing or firing. A change rebuilds
     * the text-options snapshots through refreshOptions, so blamePosition and logTarget differ
     * from before and listeners reload with the new charset.
     */
    public void setCustomCharset(@Nullable Charset charset) {
        if (Objects.equals(customCharset, charset)) {
            return;
        }
        customCharset = charset;
        refreshOptions();
        notify("model-changed", "model-options-changed");
    }

    public boolean getIgnoreWhitespace() {
        return ignoreWhitespace;
    }

    /**
     * Same pattern as the charset setter: no-op on an equal value, otherwise the option snapshots
     * are rebuilt and the options-changed event is fired.
     */
    public void setIgnoreWhitespace(boolean ignoreWhitespace) {
        if (this.ignoreWhitespace == ignoreWhitespace) {
            return;
        }
        this.ignoreWhitespace = ignoreWhitespace;
        refreshOptions();
        notify("model-changed", "model-options-changed");
    }

    public boolean getIgnoreBlankLines() {
        return ignoreBlankLines;
    }

    public void setIgnoreBlankLines(boolean ignoreBlankLines) {
        if (this.ignoreBlankLines == ignoreBlankLines) {
            return;
        }
        this.ignoreBlankLines = ignoreBlankLines;
        refreshOptions();
        notify("model-changed", "model-options-changed");
    }

    public boolean getIgnoreCase() {
        return ignoreCase;
    }

    /**
     * Changing case sensitivity alters the snapshot stored in blamePosition, so a later
     * setBlamePosition for the same file and line is no longer treated as unchanged.
     */
    public void setIgnoreCase(boolean ignoreCase) {
        if (this.ignoreCase == ignoreCase) {
            return;
        }
        this.ignoreCase = ignoreCase;
        refreshOptions();
        notify("model-changed", "model-options-changed");
    }

    public boolean getShowAllLines() {
        return showAllLines;
    }

    /**
     * Uses the inverted condition but behaves like the other option setters.
     */
    public void setShowAllLines(boolean showAllLines) {
        if (this.showAllLines != showAllLines) {
            this.showAllLines = showAllLines;
            refreshOptions();
            notify("model-changed", "model-options-changed");
        }
    }

    public @NotNull AnnotationMode getViewMode() {
        return viewMode;
    }

    /**
     * Leaving the origins view forces the origin stage back to candidate, and refreshOrigins runs
     * only if the stage really changed. logVisible follows whether the new mode is log. Going from
     * blame to log, for example, flips logVisible from false to true, so both "model-view-changed"
     * and "model-log-visible-changed" are fired.
     */
    public void setViewMode(@NotNull AnnotationMode viewMode) {
        if (this.viewMode == viewMode) {
            return;
        }
        this.viewMode = viewMode;
        boolean originsChanged = false;
        if (viewMode != AnnotationMode.origins) {
            originsChanged = originStage != SourceKind.candidate;
            originStage = SourceKind.candidate;
        }
        boolean logVisibleChanged = viewMode == AnnotationMode.log;
        String eventName = logVisibleChanged != logVisible ? "model-log-visible-changed" : null;
        logVisible = logVisibleChanged;

        if (originsChanged) {
            refreshOrigins();
        }


        String[] events = eventName != null
                ? new String[]{"model-view-changed", eventName}
                : new String[]{"model-view-changed"};

        notify("model-changed", events);
    }

    /**
     * Returns null when the mode is not origins or when nothing needs explaining. The Boolean
     * passed to BlockSplit is FALSE only for the switch-view hint and TRUE for the other messages.
     */
    public @Nullable BlockSplit getOriginsMessage(AnnotationMode mode) {
        if (mode != AnnotationMode.origins) {
            return null;
        }
        if (viewMode == AnnotationMode.log || viewMode == AnnotationMode.blame) {
            return new BlockSplit("In order to inspect available Origins, switch to Blame+Origins view first.", Boolean.FALSE);
        }

        // With candidates present, a message is returned only if none of them has a match other
        // than a creation. Two CREATION candidates give the message; one SIMILARITY candidate
        // gives null.
        if (originCandidates != null && !originCandidates.isEmpty()) {
            boolean relevant = false;
            for(OriginKey originKey : (List<OriginKey>) originCandidates) {
                Change match = originKey.getOrigin();
                if (match != null && match.getType() != ChangeMode.CREATION) {
                    relevant = true;
                    break;
                }
            }
            if (!relevant) {
                return new BlockSplit("Selected origin candidate can't be investigated because it doesn't reflect a real change.", Boolean.TRUE);
            }
            return null;
        }

        // Null or empty candidates lead to instructions, whose middle sentence depends on whether
        // a blame commit has been chosen yet.
        StringBuilder sb = new StringBuilder();
        sb.append("In order to inspect available Origins, they have to be evaluated first.");
        if (blamePosition.getCommit() == null) {
            sb.append(" First, select the file you want to investigate using File|Open and select a line in it.");
        } else {
            sb.append(" Select a line in the Blame view.");
        }
        sb.append(" Then wait until the calculation of possible Origins has finished.");
        return new BlockSplit(sb.toString(), Boolean.TRUE);
    }

    public boolean getShowBlame() {
        return showBlame;
    }

    public void setShowBlame(boolean showBlame) {
        if (this.showBlame == showBlame) {
            return;
        }
        this.showBlame = showBlame;
        notify("model-changed", "model-view-changed");
    }

    public boolean isLogVisible() {
        return logVisible;
    }

    public boolean getShowOrigins() {
        return showOrigins;
    }

    public void setShowOrigins(boolean showOrigins) {
        if (this.showOrigins == showOrigins) {
            return;
        }
        this.showOrigins = showOrigins;
        notify("model-changed", "model-view-changed");
    }

    /**
     * Captures the file's commit and path together with the current text options and charset
     * override. A null file gives null commit and path, which is the case before any blame file is
     * set.
     */
    TextOptions createSnapshot(@Nullable AnchoredValue file) {
        final DirectoryRepository commit = file != null ? file.getAnchor().getKey() : null;
        final SourcedPath path = file != null ? file.getValue() : null;
        return new TextOptions(commit, path, ignoreWhitespace, ignoreBlankLines, ignoreCase, showAllLines, customCharset);
    }

    @Nullable
    public TextSource2 getFileContents() {
        return fileContents;
    }

    public int getBlameGeneration() {
        return blameGeneration;
    }

    /**
     * Stored without a thread check and without firing an event.
     */
    public void setFileContents(@NotNull TextSource2 fileContents) {
        this.fileContents = fileContents;
    }

    /**
     * The line is normalized first: a negative line means no line. The call is a no-op for an
     * identical position and only moves the selection when just the line differs; otherwise it
     * installs a new blame file. With force, the repository cache and every derived field are
     * cleared. Without force, rows are prefilled from the compare content when it shows the same
     * path.
     */
    public void setBlamePosition(@NotNull AnchoredValue file, @Nullable Integer line, boolean allowMove, boolean force) {
        UiThread.checkSwtThread();
        if (line != null && line < 0) {
            line = null;
        }

        @NotNull ChainLink anchor = file.getAnchor();
        final ChainLink parentAnchor = anchor.getParent();
        final SourcedPath path = file.getValue();
        // When the parent anchor has the same root and its blame content, looked up with the
        // current options, already contains the path, the blame is anchored on the parent instead
        // of the given link.
        if (parentAnchor != null && DirectoryRepository.sameRoot(parentAnchor.getKey(), anchor.getKey())) {
            final Node2 node2 = repository.getValue(parentAnchor, ignoreWhitespace, ignoreBlankLines, getCharset());
            if (node2 != null && node2.find(path) != null) {
                file = new AnchoredValue(parentAnchor, path);
                anchor = parentAnchor;
            }
        }

        // The snapshot is taken from the possibly replaced file, so the position's key reflects
        // the anchor that is actually used.
        final TextOptions textOptions = createSnapshot(file);
        final BlameLocation newPosition = new BlameLocation(anchor.getKey(), path, line, textOptions);

        if (Objects.equals(blamePosition, newPosition)) {
            return; // no change
        }

        // Same commit, path and options but another line: a null line keeps the current selection,
        // while a non-null line is applied through setBlameLineIndex without reloading.
        if (BlameLocation.equalsIgnoringLine(blamePosition, newPosition)) {
            if (line != null) {
                setBlameLineIndex(line);
            }
            return;
        }

        log("Set blame position to " + file + ", line " + (line != null ? line : "<null>"));

        // The generation is bumped and the cache cleared before the new position is stored, so
        // content loaded for the new position cannot come from the old cache.
        if (force) {
            ++blameGeneration;
            repository.clear();
        }
        blameFile = file;
        blamePosition = newPosition;
        blameFlag = allowMove;
        ++blameChangeCount;

        // A forced reset drops every derived result: blame rows, details, commit files, candidates
        // and origin data. It also returns the origin stage to candidate and the progress to -1.
        if (force) {
            previousBlameFile = null;
            blameLinePosition = new BlameLocation(null, null ,null, null);
            blameSource = null;
            blameContent = null;
            blameLineTexts = null;
            blameLines = null;
            blameSegments = null;
            formattedLines = null;
            formattedBlameDetails = null;
            commitTarget = new CompareKey(null, null, null);
            commitFiles = null;
            commitFile = null;
            originLinesMatch = new BlameLocation(null, null, null, null);
            originCandidates = null;
            originCandidate = null;
            originCandidateFiles = null;
            selectedOriginFile = null;
            candidateFile = null;
            originDiff = null;
            originFileId = null;
            originBaseId = null;
            originMatchSet = null;
            originProgress = -1;
            originStage = SourceKind.candidate;
            originFile = null;
            origin = null;
            originLines = null;
            compareFile = null;
            compareContent = null;
        } else if (compareFile != null && compareContent != null && compareContent.getAfterCommit() != null) {
            if (Objects.equals(compareFile.getCommit(), path)) {
                blameSource = null;
                blameContent = null;
                blameLineTexts = compareContent.getAfterLines();
                blameLines = null;
                blameSegments = Credentials.empty();
                previousBlameFile = null;
                blameLinePosition = new BlameLocation(null, null ,null, null);
                formattedBlameDetails = null;
                formattedLines = null;
            }
        }

        notify("model-changed", "model-data-changed", "blame-position-changed");
    }

    /**
     * Does nothing until a blame file exists. Otherwise it extends the current anchor chain from
     * the current file to the given path and delegates to setBlamePosition without forcing.
     */
    public void setBlameCommitLine(@NotNull SourcedPath path, @Nullable Integer line, boolean allowMove) {
        if (blameFile == null) {
            return;
        }
        final ChainLink anchor = blameFile.getAnchor();
        final ChainLink subject1 = ChainLink.extend(anchor, blameFile.getValue(), anchor.getKey(), path);
        final AnchoredValue file = new AnchoredValue(subject1, path);
        setBlamePosition(file, line, allowMove, false);
    }

    /**
     * Accepts blame content only for the position and file it was loaded for, as asserted on
     * commit and path. Rows are loaded before details are refreshed because refreshBlameDetails
     * reads them.
     */
    public void setBlameSource(@NotNull Node2 node2, @NotNull BlameLocation position, @NotNull AnchoredValue file, int changeCount) {
        UiThread.checkSwtThread();

        Assertions.check(Objects.equals(position.getCommit(), file.getAnchor().getKey()));
        Assertions.check(Objects.equals(position.getPath(), file.getValue()));
        loadBlameData(node2, position, file);
        refreshBlameDetails();

        // With originChangeCount at 3, a changeCount of 4 moves the log target to this file, while
        // a repeated 3 leaves it alone; in both cases the count is then recorded.
        if (changeCount > originChangeCount) {
            logTarget = new CompareKey(file.getAnchor().getKey(), position.getPath().getSource(), position.getFile());
        }
        originChangeCount = changeCount;

        notify("model-changed", "model-data-changed", "blame-position-changed");
    }

    /**
     * Returns early when the loaded line already equals the requested one. The assertion requires
     * a null line, or an index inside the loaded content when content exists.
     */
    public void setBlameLineIndex(Integer line) {
        UiThread.checkSwtThread();
        if (blameLinePosition != null && Objects.equals(blameLinePosition.getLine(), line)) {
            return;
        }
        log("Set blame line index to " + line);
        Assertions.check(blameContent== null || line == null || (line.intValue() >= 0 && line.intValue() < blameContent.getChildCount()));
        // Both positions get the new line, so a later setBlamePosition with the same file and line
        // compares equal and does nothing.
        blameLinePosition = new BlameLocation(blameLinePosition.getCommit(), blameLinePosition.getPath(), line, blameLinePosition.getFile());
        blamePosition = new BlameLocation(blamePosition.getCommit(), blamePosition.getPath(), line, blamePosition.getFile());

        // Details depend on the selected line, so they are rebuilt from it before listeners are
        // told.
        refreshBlameDetails();

        notify("model-changed", "model-data-changed");
    }

    public @NotNull CompareKey getLogTargetOrNull() {
        return logTarget;
    }

    @Nullable
    public AnchoredValue getBlameFile() {
        return blameFile;
    }

    public int getBlameChangeCount() {
        return blameChangeCount;
    }

    public int getOriginChangeCount() {
        return originChangeCount;
    }

    public @NotNull BlameLocation getBlamePosition() {
        return blamePosition;
    }

    public @Nullable AnchoredValue getPreviousBlameFile() {
        return previousBlameFile;
    }

    public @NotNull BlameLocation getBlameLinePosition() {
        return blameLinePosition;
    }

    /**
     * These getters return read-only views of the current lists. A view taken earlier keeps
     * showing the old list after the field is replaced.
     */
    public @Nullable List getBlameLines() {
        return blameLines != null ? Collections.unmodifiableList(blameLines) : null;
    }

    public @Nullable List getFormattedLines() {
        return formattedLines != null ? Collections.unmodifiableList(formattedLines) : null;
    }

    public @Nullable List getFormattedBlameDetails() {
        return formattedBlameDetails != null ? Collections.unmodifiableList(formattedBlameDetails) : null;
    }

    public @Nullable Credentials getBlameSegments() {
        return blameSegments;
    }

    public @Nullable DockTreeNode getBlameContent() {
        return blameContent;
    }

    public @Nullable List getBlameLineTexts() {
        return blameLineTexts;
    }

    public @Nullable Node2 getBlameSource() {
        return blameSource;
    }

    public @Nullable ComparisonContext getOriginLines() {
        return originLines;
    }

    public @Nullable DiffResult getOriginContent() {
        return origin;
    }

    public @Nullable ConflictRegion getCommitFile() {
        return commitFile;
    }

    @Nullable
    public OriginKey getOriginCandidate() {
        return originCandidate;
    }

    @Nullable
    public SourcedPath getOriginCommitId() {
        return originCommitId;
    }


    @Nullable
    public RefMapping getOriginDiff() {
        return originDiff;
    }

    @Nullable
    public Change getOriginMatch() {
        return originMatch;
    }

    @Nullable
    public Priority getOriginConfidence() {
        return originConfidence;
    }

    @Nullable
    public OriginMatcher getOriginMatchSet() {
        return originMatchSet;
    }

    /**
     * Both calls only adjust the counter shown in log output.
     */
    public void beginBatch() {
        ++batchDepth;
    }

    public void endBatch() {
        --batchDepth;

    }

    /**
     * Keeps commit, path and line but swaps in a new options snapshot for both blamePosition and
     * logTarget, and counts this as a blame change.
     */
    private void refreshOptions() {
        final TextOptions textOptions = createSnapshot(blameFile);
        blamePosition = new BlameLocation(blamePosition.getCommit(), blamePosition.getPath(), blamePosition.getLine(), textOptions);
        ++blameChangeCount;

        logTarget = new CompareKey(logTarget.getCommit(), logTarget.getPath(), textOptions);
    }

    /**
     * Line states of the origin side, one per before-line of the origin content, built by
     * loadOriginContent and marked by updateOriginMatch.
     */
    private @Nullable ComparisonContext originLines;

    private void refreshOrigins() {
        originPosition = new BlameLocation(null, null, null, null);
        candidateFile = null;
        originDiff = null;
        originFileId = null;
        originBaseId = null;

        if (originStage != SourceKind.candidate) {
            originMatch = null;

            if (selectedOriginFile != null) {
                originPosition = new BlameLocation(originLinesMatch.getCommit(), selectedOriginFile.getCommit(), 0, originLinesMatch.getFile());
                candidateFile = selectedOriginFile;
                final ConflictRegion cf = this.selectedOriginFile;
                originDiff = cf.getDetails();
                originFileId = cf.getOtherCommit();
                originBaseId = cf.getSource() != CommitChangeKind.REMOVAL ? cf.getCommit() : null;

                Assertions.check(originFileId == null || Objects.equals(originFileId, cf.getOtherCommit()));
                Assertions.check(originBaseId == null || Objects.equals(originBaseId, cf.getCommit()));
            }
        } else {
            // In the candidate stage candidateFile is set even when the candidate has no match;
            // only the position and ids then stay cleared.
            originMatch = originCandidate != null ? originCandidate.getOrigin() : null;
            candidateFile = originCandidate != null ? originCandidate.getFile() : null;

            if (originMatch == null) {
                return;
            }

            // The origin position points at the cursor of the match's current range in the
            // candidate file's commit, with the options of the matched position.
            originPosition = new BlameLocation(originLinesMatch.getCommit(), originCandidate.getFile().getCommit(), originMatch.getCurrent().getCursor(), originLinesMatch.getFile());

            final LineRange before = originMatch.getBefore();
            originMatch.getCurrent();
            originFileId = before.toKey();

            final ChangeMode type = originMatch.getType();
            // For a creation the base is the match's own before key. For in-place or similarity
            // matches it is the candidate file's commit, or null when that file is a removal.
            if (type == ChangeMode.CREATION) {
                originBaseId = originFileId;
            } else {
                Assertions.check(type == ChangeMode.IN_PLACE || type == ChangeMode.SIMILARITY);
                originBaseId = candidateFile.getSource() != CommitChangeKind.REMOVAL ? candidateFile.getCommit() : null;
            }
        }
    }

    /**
     * Highlights matching lines on both sides only when every part refers to the same thing. The
     * candidate's match must be the selected origin match and not a creation. Its current key must
     * equal the commit of the selected blame row, and its before key must equal the origin
     * content's before commit. The loaded blame line must also be the position the candidates were
     * computed for. Otherwise both sides are cleared.
     */
    private void refreshLineMatches() {
        final Change match = originCandidate != null ? originCandidate.getOrigin() : null;
        final SourcedPath modeledCommit = match != null ? match.getCurrent().toKey() : null;
        final SourcedPath candidateOrigin = match != null ? match.getBefore().toKey() : null;
        final Change selection = originLines != null ? originLines.getSelection() : null;
        final Commit originContentCommit = this.origin != null ? origin.getBeforeCommit() : null;
        final SourcedPath originalCommit = originContentCommit != null ? originContentCommit.getSourcedPath() : null;
        // The selected line is used as an index into the rows, so a selection must lie within
        // blameLines when rows exist.
        final StateItem blameRowOrNull = this.blameLines != null && blameLinePosition.getLine() != null ? (StateItem) blameLines.get(blameLinePosition.getLine().intValue()) : null;
        final FileLine fileLine = blameRowOrNull != null ? blameRowOrNull.getContext() : null;
        final SourcedPath fileCommit = fileLine != null ? fileLine.getSourcedPath() : null;
        final List originalLines = origin != null ? origin.getBeforeLines() : null;

        // The match is compared with the origin selection by identity, so an equal but separate
        // Change object still clears the highlighting.
        if (match == null || match.getType() == ChangeMode.CREATION || match != selection
                || modeledCommit == null || !Objects.equals(modeledCommit, fileCommit)
                || candidateOrigin == null || !Objects.equals(candidateOrigin, originalCommit)
                || originalLines == null || !Objects.equals(blameLinePosition, originLinesMatch)) {
            LineDiffApplier.clearBoth(blameLines, originLines != null ? originLines.getItems() : null);
            return;
        }

        LineDiffApplier.applyMatch(match, blameLineTexts, blameLines, originalLines, originLines.getItems(), ignoreBlankLines);
    }

    /**
     * Stores the new candidates, picks the best one and preselects the first candidate file (null
     * for an empty list). refreshOrigins must run before refreshLineMatches, because the latter
     * reads the derived candidate state.
     */
    public void setOriginLinesMatch(@NotNull BlameLocation position, @Nullable SourcedPath originCommitId, @NotNull List originCandidates, @NotNull List originCandidateFiles, @Nullable OriginMatcher originMatchSet) {
        UiThread.checkSwtThread();

        log("Set commit lines matches for " + position);

        originLinesMatch = position;
        this.originCommitId = originCommitId;
        this.originCandidates = originCandidates;
        originCandidate = pickBestOrigin(originCandidates);

        this.originCandidateFiles = originCandidateFiles;
        selectedOriginFile = originCandidateFiles.size() > 0 ? (ConflictRegion) originCandidateFiles.get(0) : null;

        // Confidence is computed after originCandidates is assigned, since computeOriginConfidence
        // reads that field.
        originConfidence = computeOriginConfidence();
        this.originMatchSet = originMatchSet;

        originProgress = -1;

        refreshOrigins();
        refreshLineMatches();

        notify("model-changed", "model-data-changed");
    }

    /**
     * Compares by identity for the no-op check. A candidate that is not in the current list is
     * logged and replaced by null instead of being rejected.
     */
    public void setOriginCandidate(@Nullable OriginKey candidate) {
        UiThread.checkSwtThread();

        if (candidate == originCandidate) {
            return;
        }

        if (candidate != null && !originCandidates.contains(candidate)) {
            LOG.warn("Origin candidate " + candidate + " not contained in " + originCandidates);
            candidate = null;
        }

        log("Set origin candidate " + candidate);

        originCandidate = candidate;
        refreshOrigins();
        refreshLineMatches();

        notify("model-changed", "model-data-changed");
    }

    /**
     * Same membership rule as for candidates. Only refreshOrigins runs here because line matches
     * do not depend on the selected file.
     */
    public void setSelectedOriginFile(@Nullable ConflictRegion file) {
        UiThread.checkSwtThread();

        if (file == selectedOriginFile) {
            return;
        }

        if (file != null && !originCandidateFiles.contains(file)) {
            LOG.warn("Origin candidate file " + file + " not contained in " + originCandidateFiles);
            file = null;
        }

        log("Set origin candidate file " + file);

        selectedOriginFile = file;
        refreshOrigins();

        notify("model-changed", "model-data-changed");
    }

    @NotNull
    public BlameLocation getOriginLinesMatch() {
        return originLinesMatch;
    }

    public @NotNull BlameLocation getOriginPosition() {
        return originPosition;
    }

    @Nullable
    public SourcedPath getOriginFileId() {
        return originFileId;
    }

    @Nullable
    public List getOriginCandidates() {
        return originCandidates != null? Collections.unmodifiableList(originCandidates) : null;
    }

    @Nullable
    public List getOriginCandidateFiles() {
        return originCandidateFiles != null? Collections.unmodifiableList(originCandidateFiles) : null;
    }

    @Nullable
    public ConflictRegion getSelectedOriginFile() {
        return selectedOriginFile;
    }

    @Nullable
    public ConflictRegion getCandidateFile() {
        return candidateFile;
    }

    @Nullable
    public SourcedPath getOriginBaseId() {
        return originBaseId;
    }

    public int getOriginProgress() {
        return originProgress;
    }

    /**
     * Has no equality check, so every call fires the progress event.
     */
    public void setOriginProgress(int originProgress) {
        UiThread.checkSwtThread();
        this.originProgress = originProgress;
        notify("model-changed", "model-origin-progress-changed");
    }

    /**
     * Uses equals, so a new but equal target fires nothing.
     */
    public void setLogTarget(@NotNull CompareKey logTarget) {
        UiThread.checkSwtThread();

        if (Objects.equals(logTarget, this.logTarget)) {
            return;
        }

        log("Set log target position " + logTarget);

        this.logTarget = logTarget;

        notify("model-changed", "model-data-changed");
    }

    public @NotNull CompareKey getCommitTarget() {
        return commitTarget;
    }

    public @Nullable List getCommitFiles() {
        return commitFiles != null ? Collections.unmodifiableList(commitFiles) : null;
    }

    /**
     * Accepts only a file from the current commit files; any other becomes null with a warning.
     */
    public void setCommitFile(@Nullable ConflictRegion match) {
        UiThread.checkSwtThread();

        if (match == this.commitFile) {
            return;
        }

        if (match != null && !commitFiles.contains(match)) {
            LOG.warn("Commit file " + match + " not contained in " + commitFiles);
            match = null;
        }

        log("Set commit file " + match);

        commitFile = match;

        notify("model-changed", "model-data-changed");
    }

    /**
     * Keeps the selection by ref name across list changes, using the previous commit file's name
     * or else the given path. For example, if "a/b" was selected and the new matches contain
     * "a/b", that entry is selected again. Otherwise the first match is selected, or null for an
     * empty list.
     */
    public void setCommitFiles(@NotNull CompareKey target, @Nullable UnixPath selectedFilePath, @NotNull List matches) {
        UiThread.checkSwtThread();

        log("Set commit files for " + target);

        commitTarget = target;
        commitFiles = matches;

        final UnixPath unixPath = commitFile != null ? commitFile.getRefName() : selectedFilePath;
        commitFile = null;
        if (unixPath != null) {
            for(ConflictRegion match : (List<ConflictRegion>) matches) {
                if (match.getRefName().equals(unixPath)) {
                    commitFile = match;
                    break;
                }
            }
        }

        if (commitFile == null && matches.size() > 0) {
            commitFile = (ConflictRegion) matches.get(0);
        }

        notify("model-changed", "model-data-changed");
    }

    public @NotNull BlameLocation getOriginSelection() {
        return originSelection;
    }

    /**
     * Switches between candidate-based and file-based origin data; line matches are not recomputed
     * here.
     */
    public void setOriginStage(@NotNull SourceKind stage) {
        UiThread.checkSwtThread();

        if (stage == originStage) {
            return;
        }

        originStage = stage;
        refreshOrigins();
        notify("model-changed", "model-data-changed");
    }

    /**
     * Order matters: loadOriginContent builds the origin line states that updateOriginMatch marks,
     * and refreshLineMatches then reads both.
     */
    public void setOriginSelection(@NotNull BlameLocation originSelection, @Nullable TextSource2 fileContent, @Nullable DiffResult originContent, @Nullable ConflictRegion originFile, @Nullable Change match) {
        UiThread.checkSwtThread();

        this.originSelection = originSelection;
        loadOriginContent(fileContent, originContent, originFile);
        updateOriginMatch(match, originContent != null ? originContent.getBlocks() : null);
        refreshLineMatches();

        notify("model-changed", "model-data-changed");
    }

    /**
     * Reuses the origin content already loaded and applies only a new match and diff, so it has an
     * effect only after setOriginSelection has produced origin lines.
     */
    public void setOriginSelectionWithDiff(@NotNull BlameLocation originSelection, @Nullable Change match, @Nullable RefMapping origin) {
        UiThread.checkSwtThread();

        this.originSelection = originSelection;
        updateOriginMatch(match, origin);
        refreshLineMatches();

        notify("model-changed", "model-data-changed");
    }

    /**
     * Origin lines and blame matches are cleared when the content lacks before-lines or a before
     * commit. The content itself is stored in every case. New line states are built only when file
     * content, origin content, origin file, lines and commit are all present.
     */
    private void loadOriginContent(@Nullable TextSource2 fileContent, @Nullable DiffResult originContent, @Nullable ConflictRegion originFile) {
        this.originFile = originFile;

        final List originalLineTexts = originContent != null ? originContent.getBeforeLines() : null;
        final Commit diffOriginCommit = originContent != null ? originContent.getBeforeCommit() : null;
        if (originalLineTexts == null || diffOriginCommit == null) {
            if (originLines != null) {
                log("Clearing origin lines");
            }
            originLines = null;
            clearBlameMatches();
        }

        origin = originContent;

        if (fileContent == null || originContent == null || originFile == null || originalLineTexts == null || diffOriginCommit == null) {
            return;
        }

        log("Set origin file contents for " + originFile + " (content=" + originContent + ")");

        // Each new state knows only its index; markers and highlights are filled in by
        // updateOriginMatch.
        List<LineState> items = new ArrayList<>();
        for (int i = 0; i < originContent.getBeforeLines().size(); i++) {
            items.add(new LineState(i));
        }
        originLines = new ComparisonContext(diffOriginCommit, fileContent, items);
    }

    /**
     * Does nothing without loaded origin lines. A match whose before key is not the origin commit
     * is dropped with a warning. The diff is attached by rebuilding the origin result when the
     * blocks object differs, compared by identity. Markers are then reset and redrawn from the
     * diff chunks, and highlights from the match.
     */
    private void updateOriginMatch(@Nullable Change match, @Nullable RefMapping originDiff) {
        if (originLines == null || origin == null) {
            return;
        }

        log("Update origin datas for " + originFile + " (match=" + match + ")");

        SourcedPath source = originLines.getSource().getSourcedPath();
        if (match != null && !Objects.equals(source, match.getBefore().toKey())) {
            LOG.warn("LinesMatch commit does not correspond to origin view commit.");
            match = null;
        }

        if (origin.getBlocks() != originDiff) {
            origin = new DiffResult(origin.getBeforeLines(), origin.getAfterLines(), originDiff, origin.getBeforeCommit(), origin.getAfterCommit());
        }
        Assertions.check(originDiff == null || originDiff.getSecond().equals(source));
        originLines.setSelection(match);
        final List lines = originLines.getItems();
        Assertions.check(origin.getBeforeLines().size() == lines.size());
        for (Iterator iterator = lines.iterator(); iterator.hasNext(); ) {
            LineState lineState = (LineState) Assertions.checkNotNull(iterator.next());
            lineState.setMarkers((LineKind) null, (LineKind) null, (LineKind) null, false, false, false);
        }
        if (originDiff != null) {
            final List<DiffChunk> items = originDiff.getItems();
            for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
                final DiffChunk change = (DiffChunk) iterator.next();
                final boolean created = change.getOldLength() == 0;
                final boolean removed = change.getNewLength() == 0;
                final int start = change.getStartOld();
                if (created) {
                    updateOriginLine(start, null, null, LineKind.added, false, false, (ComparisonMode) null, (ComparisonMode) null, (ComparisonMode) null, false, false, false);
                    if (start + 1 < lines.size()) {
                        updateOriginLine(start + 1, null, LineKind.added, null, false, false, (ComparisonMode) null, (ComparisonMode) null, (ComparisonMode) null, false, false, false);
                    }
                } else {
                    for (int i = start; i <= change.getEndOld(); i++) {
                        updateOriginLine(i, removed ? LineKind.removed : LineKind.modified, null, null, Boolean.valueOf(i == start), Boolean.valueOf(i == change.getEndOld()), null, null, null, Boolean.valueOf(false), null, null);
                    }
                }
            }
        }
        // A match computed for a different blame position leaves the existing highlights as they
        // are. A null match still continues and clears them.
        if (match != null && !Objects.equals(blameLinePosition, originLinesMatch)) {
            return;
        }
        for (Iterator j = lines.iterator(); j.hasNext(); ) {
            LineState lineState2 = (LineState) Assertions.checkNotNull(j.next());
            lineState2.setHighlights((ComparisonMode) null, (ComparisonMode) null, (ComparisonMode) null, false, false, false);
        }
        if (match == null) {
            clearBlameMatches();
            return;
        }
        // Blame rows inside the match's current range take the match type, with flags for cursor,
        // first and last. For example, range 10 to 12 with cursor 11 marks row 10 first, 11
        // current and 12 last. Rows outside are reset.
        LineRange range = match.getCurrent();
        int start2 = range.getStart();
        int end = range.getEnd();
        int cursor = range.getCursor();
        for (int i2 = 0; i2 < blameLines.size(); i2++) {
            final StateItem data = (StateItem) blameLines.get(i2);
            if (data != null) {
                if (i2 < start2 || i2 > end) {
                    data.updateState(null, false, false, false);
                } else {
                    data.updateState(match.getType(), i2 == cursor, i2 == start2, i2 == end);
                }
            }
        }
        LineRange range2 = match.getBefore();
        int start3 = range2.getStart();
        int end2 = range2.getEnd();
        int cursor2 = range2.getCursor();
        boolean removed2 = match.isRemoved();
        ChangeMode type = match.getType();
        // In-place and similarity map to their own modes; any other type is shown as creation.
        ComparisonMode transitionMode;
        if (type == ChangeMode.SIMILARITY) {
            transitionMode = ComparisonMode.similarity;
        } else if (type == ChangeMode.IN_PLACE) {
            transitionMode = ComparisonMode.inPlace;
        } else {
            transitionMode = ComparisonMode.creation;
        }
        // A removed match has no lines of its own, so the gap is shown by the current highlight on
        // its start line and the next highlight on the line after it.
        if (removed2) {
            updateOriginLine(start3, null, null, null, null, null, null, null, transitionMode, false, false, false);
            updateOriginLine(start3 + 1, null, null, null, null, null, null, transitionMode, null, false, false, false);
        } else {
            for (int i3 = start3; i3 <= end2; i3++) {
                updateOriginLine(i3, null, null, null, null, null, transitionMode, null, null, Boolean.valueOf(i3 == cursor2), Boolean.valueOf(i3 == start3), Boolean.valueOf(i3 == end2));
            }
        }
    }

    /**
     * Resets the match state of every blame row and logs only when some row actually had a
     * selection. Without rows there is nothing to do.
     */
    private void clearBlameMatches() {
        if (blameLines == null) {
            return;
        }

        boolean anyMatch = false;
        for (Object o : blameLines) {
            StateItem data = (StateItem) o;
            anyMatch |= data.getSelection() != null;

            data.updateState(null, false, false, false);
        }

        if (anyMatch) {
            log("cleared blame data match types");
        }
    }

    // null arguments keep the line's current value
    private void updateOriginLine(int index, @Nullable LineKind previousMarker, @Nullable LineKind nextMarker, @Nullable LineKind currentMarker, @Nullable Boolean hasPrevious, @Nullable Boolean hasNext, @Nullable ComparisonMode previousHighlight, @Nullable ComparisonMode nextHighlight, @Nullable ComparisonMode currentHighlight, @Nullable Boolean isCurrent, @Nullable Boolean isFirst, @Nullable Boolean isLast) {
        // Indices outside the list are ignored, which covers start + 1 past the last line. The
        // fourth marker argument is passed as false on every call.
        final List items = originLines.getItems();
        if (index < 0 || index >= items.size()) {
            return;
        }

        final LineState lineState = (LineState) Assertions.checkNotNull(items.get(index));
        lineState.setMarkers(previousMarker != null ? previousMarker : lineState.previousMarker(), nextMarker != null ? nextMarker : lineState.nextMarker(), currentMarker != null ? currentMarker : lineState.currentMarker(), false, hasPrevious != null ? hasPrevious : lineState.hasPrevious(), hasNext != null ? hasNext : lineState.hasNext());
        lineState.setHighlights(previousHighlight != null ? previousHighlight : lineState.previousHighlight(), nextHighlight != null ? nextHighlight : lineState.nextHighlight(), currentHighlight != null ? currentHighlight : lineState.currentHighlight(), isCurrent != null ? isCurrent : lineState.isCurrent(), isFirst != null ? isFirst : lineState.isFirst(), isLast != null ? isLast : lineState.isLast());
    }

    public @Nullable ConflictRegion getCompareFile() {
        return compareFile;
    }

    public @Nullable DiffResult getCompareContent() {
        return compareContent;
    }

    /**
     * The no-op check compares both arguments by identity; anything else replaces both fields and
     * fires the data event.
     */
    public void setCompareFile(@Nullable DiffResult differenceModel, @Nullable ConflictRegion modeledFile) {
        UiThread.checkSwtThread();

        if (differenceModel == compareContent && modeledFile == compareFile) {
            return;
        }

        if (modeledFile == null) {
            log("Clearing compare file contents");
        } else {
            log("Updating compare file contents for " + modeledFile);
        }

        compareFile = modeledFile;
        compareContent = differenceModel;

        notify("model-changed", "model-data-changed");
    }

    /**
     * Null without candidates; otherwise high when isSingleHighConfidence holds and low when it
     * does not.
     */
    private @Nullable Priority computeOriginConfidence() {
        if (originCandidates == null || originCandidates.isEmpty()) {
            return null;
        }

        return isSingleHighConfidence(originCandidates) ? Priority.high : Priority.low;
    }

    /**
     * Fewer than two candidates count as a single high-confidence one. Candidates without a match
     * or a similarity are skipped. Similarity above 0.9 counts as high, so exactly 0.9 is low. For
     * example, 0.95 and 0.5 give false, while 0.95 and a null similarity give true.
     */
    private static boolean isSingleHighConfidence(List candidates) {
        if (candidates == null || candidates.size() < 2) {
            return true;
        }

        final List high = new ArrayList();
        final List low = new ArrayList();
        for (Object value : candidates) {
            final OriginKey key = (OriginKey) value;
            final Change origin = key.getOrigin();
            if (origin == null) {
                continue;
            }
            final Double similarity = origin.getSimilarity();
            if (similarity == null) {
                continue;
            }
            if (similarity.doubleValue() > 0.9d) {
                high.add(key);
            } else {
                low.add(key);
            }
        }

        return high.size() == 1 && low.isEmpty();
    }

    /**
     * The first name is the general event and the rest name what changed, for example
     * "model-changed" with "model-data-changed".
     */
    private void notify(@NotNull String event, @NotNull String... events) {
        eventBus.fireEvent(event, events);
    }

    /**
     * Returns without touching any field when the content has no tree for the path. Line texts are
     * decoded again only when the line node itself changed, while rows and segments are rebuilt on
     * every call.
     */
    private void loadBlameData(@NotNull Node2 node2, @NotNull BlameLocation position, @NotNull AnchoredValue file) {
        final SourcedPath path = position.getPath();
        final DockTreeNode blameLines = path != null ? node2.find(path) : null;
        if (blameLines == null) {
            return;
        }

        final DirectoryRepository commitLink = node2.getRoot().getKey();
        // The current line survives only when the new content has the same root and path as the
        // loaded content and the same cache key as the previous source, which means it is the same
        // blame recomputed.
        final boolean preserveLine = DirectoryRepository.sameRoot(commitLink, position.getCommit()) && Objects.equals(path, blameLinePosition.getPath()) && blameSource != null && RepositoryCache.isSameKey(node2, blameSource);

        blameSource = node2;
        final Charset charset = getCharset();
        if (blameLines != this.blameContent) {
            final List textLines = new ArrayList();
            for (int i = 0; i < blameLines.getChildCount(); i++) {
                FileLine line = blameLines.getChild(i);
                textLines.add(line.getText(charset));
            }

            blameLineTexts = Collections.unmodifiableList(textLines);
        }
        blameContent = blameLines;
        this.blameLines = buildBlameLines(blameContent, node2);
        Assertions.check(blameContent.getChildCount() == this.blameLines.size());
        blameSegments = Credentials.create(this.blameLines, blameContent.getModel(), this.settings.getFormatter());

        Integer preserveIndex = position.getLine();
        if (!preserveLine) {
            final Integer lastLine = blameLinePosition.getLine();
            final SourcedPath lastPath = blameLinePosition.getPath();
            Integer movedLine = null;
            if (blameFlag && lastPath != null && node2.isReadOnly() && lastLine != null) {
                if (node2.find(path) != null) {
                    if (node2.find(lastPath) != null) {
                        movedLine = LineAligner.findMatch(node2, lastLine, lastPath, path);
                    }
                }
            }

            preserveIndex = blamePosition.getLine();
            if (preserveIndex != null && preserveIndex < blameLines.getChildCount()) {
                // preserve
            } else if (movedLine != null) {
                preserveIndex = movedLine;
            } else {
                preserveIndex = null;
            }
        }

        // A final range check keeps any chosen line inside the rows, including a line taken
        // directly from the position.
        if (preserveIndex != null && (preserveIndex < 0 || preserveIndex >= this.blameLines.size())) {
            preserveIndex = null;
        }

        // The loaded position uses the content root's key as commit, not the requested commit.
        blameLinePosition = new BlameLocation(commitLink, path, preserveIndex, createSnapshot(blameFile));
        previousBlameFile =  file;
    }

    /**
     * Builds details for the selected line by walking from that line through getNext until the
     * chain ends, collecting each line's text and a StateItem. Without a selected line both lists
     * become null. Segments are rebuilt from a copy of the rows in either case. The work is
     * synchronized on the blame source, as buildBlameLines is.
     */
    private void refreshBlameDetails() {
        final Integer preserveIndex;
        final Charset charset;
        if (blameSource == null || blameLines == null) {
            formattedLines = null;
            formattedBlameDetails = null;
            return;
        }

        charset = getCharset();

        preserveIndex = blameLinePosition != null ? blameLinePosition.getLine() : null;
        synchronized(blameSource) {
            if (preserveIndex == null) {
                formattedLines = null;
                formattedBlameDetails = null;
            } else {

                formattedLines = new ArrayList();
                formattedBlameDetails = new ArrayList();
                // Line objects are kept in the items only for read-only content, as in
                // buildBlameLines.
                final boolean ensurePersistence = blameSource.isReadOnly();
                final Commit c = blameContent.getModel();
                for (FileLine lineIterator = blameContent.getChild(preserveIndex); lineIterator != null; lineIterator = lineIterator.getNext()) {
                    final boolean isNew = !lineIterator.isOriginal();
                    final Commit blameCommit = lineIterator.getCommit();
                    final boolean isReference = blameCommit != null && Objects.equals(blameContent.getStyle(), blameCommit.getSourcedPath());
                    final GitCommitInfo info = blameCommit != null ? blameCommit.getCommitInfo() : null;
                    final StateItem data = new StateItem(ensurePersistence ? lineIterator : null, info, true, false, 0, c, isNew, isReference, false, false);
                    formattedLines.add(lineIterator.getText(charset));
                    formattedBlameDetails.add(data);
                }
            }
            final List tmp = new ArrayList();
            tmp.addAll(this.blameLines);
            blameSegments = Credentials.create(tmp, blameContent.getModel(), settings.getFormatter());
        }
    }

    private void log(@NotNull String message) {
        LOG.debug(message + " [" + batchDepth + "]");
    }

    /**
     * Creates one StateItem per line. A new group starts whenever a line's commit differs from the
     * previous line's, and the odd flag alternates between groups only for read-only content. For
     * example, commits A, A, B, A give groups 1, 1, 2, 3 and odd flags true, true, false, true.
     */
    @NotNull
    private static List buildBlameLines(@NotNull DockTreeNode repositoryNode, @NotNull Node2 fileBlameContent) {
        final List source = new ArrayList();
        StateItem previous = null;
        FileLine previousLine = null;
        boolean isReference = false;
        int groupIndex = 0;
        final Commit subject = repositoryNode.getModel();
        synchronized (fileBlameContent) {
            boolean ensurePersistence = fileBlameContent.isReadOnly();
            for (int i = 0; i < repositoryNode.getChildCount(); i++) {
                FileLine directoryNodeChild = repositoryNode.getChild(i);
                boolean boundaryBefore = previous == null || !Objects.equals(previousLine.getCommit(), directoryNodeChild.getCommit());
                if (boundaryBefore) {
                    groupIndex++;
                }
                final boolean odd = ensurePersistence && groupIndex % 2 == 1;
                final boolean isNew = !directoryNodeChild.isOriginal();
                final Commit blameCommit = directoryNodeChild.getCommit();
                // A line is main content when its blame commit's sourced path equals the node's
                // style. A run of main content starts a boundary, and a boundary ends it where the
                // next line's own sourced path differs from the style.
                final boolean isMainContent = blameCommit != null && Objects.equals(blameCommit.getSourcedPath(), repositoryNode.getStyle());
                final boolean isReferenceBefore = isReference;
                isReference = isMainContent;
                final boolean boundaryBefore2 = !isReferenceBefore && isMainContent;
                final boolean boundaryAfter = isMainContent && i < repositoryNode.getChildCount() - 1 && !Objects.equals(repositoryNode.getChild(i + 1).getSourcedPath(), repositoryNode.getStyle());
                final Commit commit = directoryNodeChild.getCommit();
                final GitCommitInfo info = commit != null ? commit.getCommitInfo() : null;
                final StateItem data = new StateItem(ensurePersistence ? directoryNodeChild : null, info, boundaryBefore, odd, groupIndex, subject, isNew, isMainContent, boundaryBefore2, boundaryAfter);
                source.add(data);
                previous = data;
                previousLine = directoryNodeChild;
            }
        }
        return source;
    }

    /**
     * At most one in-place and one creation candidate are expected, as asserted, and candidates
     * without a match are ignored. Similarity candidates are sorted with the comparison negated so
     * the highest similarity comes first. The best of them wins unless the in-place candidate has
     * a strictly higher similarity. Without similarity candidates the in-place candidate is
     * preferred, then the creation, and null is returned when neither exists.
     */
    @Nullable
    private static OriginKey pickBestOrigin(@NotNull List keys) {
        OriginKey bestInPlace = null;
        OriginKey bestCreation = null;
        final List similarity = new ArrayList();
        for (Iterator o = keys.iterator(); o.hasNext(); ) {
            final OriginKey id = (OriginKey) o.next();
            final Change current = id.getOrigin();
            if (current == null) {
                continue;
            }
            final ChangeMode type = current.getType();
            if (type == ChangeMode.IN_PLACE) {
                Assertions.check(bestInPlace == null);
                bestInPlace = id;
            } else if (type == ChangeMode.CREATION) {
                Assertions.check(bestCreation == null);
                bestCreation = id;
            } else {
                Assertions.check(type == ChangeMode.SIMILARITY);
                similarity.add(id);
            }
        }
        similarity.sort((x, y) ->
                -Comparisons.compareNullable(((OriginKey) x).getOrigin().getSimilarity(), ((OriginKey) y).getOrigin().getSimilarity()));

        if (similarity.size() > 0) {
            final OriginKey bestSimilarity = (OriginKey) similarity.get(0);
            // For example, an in-place candidate at 0.8 against similarity candidates at 0.7 and
            // 0.95 yields the 0.95 candidate, while an in-place candidate at 0.97 would be chosen
            // instead.
            return bestInPlace != null && bestInPlace.getOrigin().getSimilarity() != null && bestInPlace.getOrigin().getSimilarity().doubleValue() > bestSimilarity.getOrigin().getSimilarity().doubleValue() ? bestInPlace : bestSimilarity;
        }
        return bestInPlace != null ? bestInPlace : bestCreation;
    }
}
