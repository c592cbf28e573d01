/*
 * Builds the Change that links a selected line, or the block around it, to where it came from in
 * an earlier version. createLinesMatch first rejects an unfrozen tree or a line without a commit.
 * It then prefers a creation match from findCreationMatch and otherwise widens the line through
 * extendBlock into a LineExtension, from which it forms the current and previous LineRanges. With
 * optimizeCreationOrigins, a block that is still present is moved up through visible parent node
 * lists for as long as the same line objects stay contiguous there. logBlockNodes only writes a
 * debug table of the lines and their counterparts.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LinesMatchCreator {
    private static final Logger2 logger = LoggerFactory.getLogger("deepgit.model.origin.inplace");

    @NotNull
    public static BlockSplit createLinesMatch(
            @NotNull FileLine currentLine,
            @NotNull Commit currentCommit,
            @NotNull Node2 currentTree,
            boolean extendsLineToBlock,
            boolean optimizeCreationOrigins) {
        logger.debug(() -> "createLinesMatch for " + currentCommit.getSourcedPath() + ":" + currentLine.getNode().indexOfChild(currentLine));
        // An unfrozen tree yields a BlockSplit with a null first value and false as its second
        // value; every other exit of this method passes true.
        if (!currentTree.isFrozen()) {
            logger.debug(() -> "createLinesMatch: structureNotFinished");
            @NotNull BlockSplit structureNotFinished = new BlockSplit(null, false);
            return structureNotFinished;
        }

        DockTreeNode currentNodes = currentTree.require(currentCommit.getSourcedPath());
        // The origin path comes from the line's own commit, not from currentCommit; the file and
        // commitId used below for the current range both derive from it.
        Commit originRef = currentLine.getCommit();
        SourcedPath originatingCommitPath = originRef != null ? originRef.getSourcedPath() : null;
        if (originatingCommitPath == null) {
            logger.debug(() -> "createLinesMatch: originatingCommitPath == null");
            @NotNull BlockSplit originatingCommitPathNull = new BlockSplit(null, true);
            return originatingCommitPathNull;
        }
        // Debug output only; it has no effect on the result.
        logBlockNodes(currentLine, currentNodes);

        UnixPath file = originatingCommitPath.getPath();
        TextSource2 commitId = originatingCommitPath.getSource();

        // A creation match takes priority over in-place extension; when one is found, the
        // extension step is skipped entirely.
        BlockSplit creationMatchTuple = findCreationMatch(currentCommit, currentTree, extendsLineToBlock, currentLine, currentNodes);
        if (creationMatchTuple != null) {
            logger.debug(() -> "createLinesMatch: creationMatchTuple=" + creationMatchTuple);
            @NotNull BlockSplit creationMatch = creationMatchTuple;
            return creationMatch;
        }

        LineExtension ext = extendBlock(currentLine, currentNodes, extendsLineToBlock);
        // extendBlock gives null for lazy nodes, for a line not found among its nodes, or for
        // missing counterparts, which ends here with no change but a true flag.
        if (ext == null) {
            logger.debug(() -> "createLinesMatch: ext == null");
            @NotNull BlockSplit noExtension = new BlockSplit(null, true);
            return noExtension;
        }

        DockTreeNode previousNodes = ext.previousNodes;
        boolean removed = currentLine.isRemoved();

        LineRange current = new LineRange(file, commitId, ext.currentStart, ext.currentEnd, ext.currentLine);
        TextSource2 previousCommitId = previousNodes.getStyle().getSource();
        UnixPath previousFile = previousNodes.getStyle().getPath();
        LineRange previous;
        if (removed) {
            Assertions.check(ext.previousStart == ext.previousEnd && ext.previousStart == ext.previousLine);
            previous = new LineRange(previousFile, previousCommitId, ext.previousStart, ext.previousEnd - 1, ext.previousLine);
        } else {
            previous = new LineRange(previousFile, previousCommitId, ext.previousStart, ext.previousEnd, ext.previousLine);
        }
        // The optimisation runs only for lines that are still present.
        if (!removed && optimizeCreationOrigins) {
            // Inclusive size: previousStart 10 and previousEnd 12 give 3.
            int previousSize = ext.previousEnd - ext.previousStart + 1;
            FileLine previousNode = previousNodes.getChild(ext.previousStart);
            logger.debug(() -> "createLinesMatch: optimization (previousSize=" + previousSize + ", previousNode=" + previousNode + ")");
            int start = ext.previousStart;
            int line = ext.previousLine;
            SourcedPath match = new SourcedPath(previousCommitId, previousFile);
            // Walks upward through visible parents and keeps the last parent in which the whole
            // block is found unchanged; the walk stops at the first parent that fails, or when no
            // parent is left.
            DockTreeNode previousMatchNodes = previousNodes.getVisibleParent(true);
            while (previousMatchNodes != null) {
                // With previousSize 3 and the first line at index 8 of a parent with 10 children,
                // 8 + 3 > 10 ends the walk.
                int index = previousMatchNodes.indexOfChild(previousNode);
                // Test if block is addressable
                if (index == -1 || index + previousSize > previousMatchNodes.getChildCount()) {
                    logger.debug(() -> "createLinesMatch: optimization beginning reached");
                    break;
                }
                // Test if all previous nodes are contained in the previous match's nodes
                boolean allPreviousNodesContained = true;
                // Compares by identity, position by position, so the parent must hold the very
                // same node objects in the same order.
                for (int i = 0; i < previousSize; i++) {
                    Object o1 = previousMatchNodes.getChild(index + i);
                    Object o2 = previousNodes.getChild(ext.previousStart + i);
                    if (o1 != o2) {
                        allPreviousNodesContained = false;
                        break;
                    }
                }
                if (!allPreviousNodesContained) {
                    logger.debug(() -> "createLinesMatch: !allPreviousNodesContained");
                    break;
                }
                start = index;
                line = index + (ext.previousLine - ext.previousStart);
                // The parent's style supplies the path and commit of the new originating block.
                match = previousMatchNodes.getStyle();
                logger.debug(() -> "createLinesMatch: optimization step");
                previousMatchNodes = previousMatchNodes.getVisibleParent(true);
            }
            // If no parent qualified, start, line and match still describe the original previous
            // block, so the same span is produced.
            LineRange previousOriginatingBlock = new LineRange(match.getPath(), match.getSource(), start, start + previousSize - 1, line);
            logger.debug(() -> "createLinesMatch: previousOriginatingBlock=" + previousOriginatingBlock);
            // The optimised block goes in the second position and the unoptimised previous range
            // in the third, with removed fixed to false.
            @NotNull BlockSplit tupe = new BlockSplit(Change.inPlace(current, previousOriginatingBlock, previous, false), true);
            return tupe;
        } else {
            @NotNull BlockSplit tupe;
            // Without the optimisation, previous is passed directly, with no third range and the
            // removed flag as computed.
            tupe = new BlockSplit(Change.inPlace(current, previous, null, removed), true);
            BlockSplit finalTupe = tupe;
            logger.debug(() -> "createLinesMatch: removed=" + removed + ", optimizeCreationOrigins=" + optimizeCreationOrigins + ", tupe=" + finalTupe);
            return tupe;
        }
    }

    /**
     * Links a line to the earlier line returned by getPreviousLine when that line belongs to a
     * different sourced path whose nodes are loaded in the same tree. Returns null for lazy nodes
     * on either side, for a current line missing from its nodes, when there is no previous line,
     * or when the previous line is under the same sourced path as currentCommit.
     */
    @Nullable
    private static BlockSplit findCreationMatch(Commit currentCommit, Node2 currentTree, boolean extendsLineToBlock, FileLine currentLine, DockTreeNode currentNodes) {
        if (currentNodes.isLazy()) {
            return null;
        }
        int currentLineIndex = currentNodes.indexOfChild(currentLine);
        if (currentLineIndex < 0) {
            return null;
        }
        FileLine creationMatch = currentLine.getPreviousLine();
        if (creationMatch == null) {
            return null;
        }
        // The previous line must carry a commit, which checkNotNull enforces.
        SourcedPath creationCommitPath = Assertions.checkNotNull(creationMatch.getCommit()).getSourcedPath();
        SourcedPath currentCommitPath = currentCommit.getSourcedPath();
        if (creationCommitPath.equals(currentCommitPath)) {
            return null;
        }
        // The creation nodes are resolved through the tree the caller passed in, so require must
        // be able to find them there.
        DockTreeNode creationNodes = currentTree.require(creationCommitPath);
        if (creationNodes.isLazy()) {
            return null;
        }
        int creationLineIndex = creationNodes.indexOfChild(creationMatch);
        // Unlike the current line, the creation line is required to be present in its nodes.
        Assertions.check(creationLineIndex >= 0);
        UnixPath file = creationCommitPath.getPath();
        TextSource2 commitId = creationCommitPath.getSource();
        // Without extension, both ranges use the single line index for start, end and line alike.
        if (!extendsLineToBlock) {
            return new BlockSplit(Change.creation(new LineRange(currentCommitPath.getPath(), currentCommitPath.getSource(), currentLineIndex, currentLineIndex, currentLineIndex), new LineRange(file, commitId, creationLineIndex, creationLineIndex, creationLineIndex)), true);
        } else {
            // With extension, each side widens independently to its run of same-path lines, while
            // the line fields keep the original indexes.
            BlockSplit rangeCurrent = getBlockRange(currentLine, currentNodes);
            BlockSplit rangePrevious = getBlockRange(creationMatch, creationNodes);
            return new BlockSplit(Change.creation(new LineRange(currentCommitPath.getPath(), currentCommitPath.getSource(), ((Integer) rangeCurrent.getFirst()).intValue(), ((Integer) rangeCurrent.getSecond()).intValue(), currentLineIndex), new LineRange(file, commitId, ((Integer) rangePrevious.getFirst()).intValue(), ((Integer) rangePrevious.getSecond()).intValue(), creationLineIndex)), true);
        }
    }

    /**
     * Grows a range outward from the line while neighbouring children share its sourced path,
     * stopping at the first differing child or at either end of the list. If children 3 through 7
     * share the path and the line is at 5, the result is (3, 7), boxed as Integers in a
     * BlockSplit.
     */
    @NotNull
    private static BlockSplit getBlockRange(FileLine line, DockTreeNode nodes) {
        int lineIndex = nodes.indexOfChild(line);
        Assertions.check(lineIndex >= 0);
        SourcedPath path = Assertions.checkNotNull(line.getSourcedPath());
        int start = lineIndex;
        int end = lineIndex;
        while (start > 0) {
            // Objects.equals lets a neighbour with a null path end the run instead of throwing.
            if (!Objects.equals(path, nodes.getChild(start - 1).getSourcedPath())) {
                break;
            }
            start--;
        }
        while (end < nodes.getChildCount() - 1) {
            if (!Objects.equals(path, nodes.getChild(end + 1).getSourcedPath())) {
                break;
            }
            end++;
        }
        @NotNull BlockSplit blockSplit = new BlockSplit(start, end);
        return blockSplit;
    }

    /**
     * Computes the LineExtension for a line that has counterparts in an earlier node list. The
     * counterpart span runs from the node given by getPreviousCounterpart to the one given by
     * getNextCounterpart. With extendsLineToBlock, the current side grows over adjacent same-path
     * lines and the previous side widens to cover their counterparts.
     */
    @Nullable
    private static LineExtension extendBlock(FileLine currentLine, DockTreeNode currentNodes, boolean extendsLineToBlock) {
        logger.debug(() -> "extend (extendsLineToBlock=" + extendsLineToBlock + ")");
        if (currentNodes.isLazy()) {
            logger.debug(() -> "extend: binary");
            return null;
        }
        int currentLineIndex = currentNodes.indexOfChild(currentLine);
        if (currentLineIndex < 0) {
            logger.debug(() -> "extend: currentLineIndex < 0");
            return null;
        }
        FileLine previousLine = currentLine.getPreviousCounterpart();
        FileLine previousLineParent = currentLine.getNextCounterpart();
        DockTreeNode previousNodes = currentLine.getCounterpartNodes();
        // All three counterpart values must be present and the counterpart nodes loaded, otherwise
        // no extension is possible.
        if (previousLine == null || previousLineParent == null || previousNodes == null || previousNodes.isLazy()) {
            logger.debug(() -> "extend: no nodes");
            return null;
        }
        // Both lines have origins -> extend
        SourcedPath path = Assertions.checkNotNull(currentLine.getSourcedPath());

        // Extend block without crossing file boundaries in either current or previous commit
        int previousFromLineIndex = previousNodes.indexOfChild(previousLine);
        int previousToLineIndex = previousNodes.indexOfChild(previousLineParent);
        Assertions.check(previousFromLineIndex >= 0);
        Assertions.check(previousToLineIndex >= 0);
        // These checks keep the LineExtension invariants: previousStartIndex starts at the from
        // index, previousEndIndex starts at the to index, and the adjusted line stays between
        // them.
        Assertions.check(previousToLineIndex >= previousFromLineIndex);
        logger.debug(() -> "extend: previousFromLineIndex=" + previousFromLineIndex);
        logger.debug(() -> "extend: previousToLineIndex=" + previousToLineIndex);

        int currentStartIndex = currentLineIndex;
        int previousStartIndex = previousFromLineIndex;
        if (extendsLineToBlock) {
            logger.debug(() -> "extend: start");
            // Walks backward one line at a time. Each step needs the neighbour to share the path
            // and to have a counterpart located in the same previous nodes, and the first failure
            // stops the walk.
            while (currentStartIndex > 0) {
                FileLine currentPreviousNode = currentNodes.getChild(currentStartIndex - 1);
                if (!Objects.equals(path, currentPreviousNode.getSourcedPath())) {
                    logger.debug(() -> "extend: !equals");
                    break;
                }
                FileLine previousLineParentCandidate = currentPreviousNode.getPreviousCounterpart();
                if (previousLineParentCandidate == null) {
                    logger.debug(() -> "extend: previousNode == null");
                    break;
                }
                int previousLineIndexCandidate = previousNodes.indexOfChild(previousLineParentCandidate);
                if (previousLineIndexCandidate == -1) {
                    logger.warn("Invalid start index");
                    break;
                }
                currentStartIndex--;
                // Takes the minimum rather than the candidate itself because counterparts need not
                // be in order: a neighbour mapped to 12 leaves a start of 9 unchanged.
                previousStartIndex = Math.min(previousStartIndex, previousLineIndexCandidate);
                logger.debug(() -> "extend: start decreased");
            }
            int finalCurrentStartIndex = currentStartIndex;
            int finalPreviousStartIndex = previousStartIndex;
            logger.debug(() -> "extend: final currentStartIndex=" + finalCurrentStartIndex + ",previousStartIndex=" + finalPreviousStartIndex);
        }

        int currentEndIndex = currentLineIndex;
        int previousEndIndex = previousToLineIndex;
        if (extendsLineToBlock) {
            logger.debug(() -> "extend: end");
            // Mirrors the backward walk toward the end of the list, widening previousEndIndex with
            // max.
            while (currentEndIndex < currentNodes.getChildCount() - 1) {
                FileLine currentNextNode = currentNodes.getChild(currentEndIndex + 1);
                if (!Objects.equals(path, currentNextNode.getSourcedPath())) {
                    logger.debug(() -> "extend: !equals");
                    break;
                }
                FileLine previousCandidate = currentNextNode.getPreviousCounterpart();
                if (previousCandidate == null) {
                    logger.debug(() -> "extend: previousNode == null");
                    break;
                }
                int previousLineIndexCandidate = previousNodes.indexOfChild(previousCandidate);
                if (previousLineIndexCandidate == -1) {
                    logger.warn("Invalid start index");
                    break;
                }
                currentEndIndex++;
                previousEndIndex = Math.max(previousEndIndex, previousLineIndexCandidate);
                logger.debug(() -> "extend: end increased");
            }
            int finalCurrentEndIndex = currentEndIndex;
            int finalPreviousEndIndex = previousEndIndex;
            logger.debug(() -> "extend: final currentEndIndex=" + finalCurrentEndIndex + ", previousEndIndex=" + finalPreviousEndIndex);
        }

        // The reported previous line starts at the first counterpart and skips blank lines, but
        // never goes past previousToLineIndex: a span from 8 to 10 with 8 and 9 blank gives 10,
        // even if 10 is blank too.
        int currentLineIndexAdjustedToText = previousFromLineIndex;
        int finalCurrentLineIndex1 = currentLineIndexAdjustedToText;
        logger.debug(() -> "extend: previousLineIndex=" + finalCurrentLineIndex1);
        while (currentLineIndexAdjustedToText < previousToLineIndex && isBlankLine(previousNodes.getChild(currentLineIndexAdjustedToText))) {
            currentLineIndexAdjustedToText++;
            logger.debug(() -> "extend: empty line");
        }
        // currentLine stays the original index, which lies inside currentStart..currentEnd because
        // both walks start there.
        LineExtension ext = new LineExtension(currentStartIndex, currentEndIndex, currentLineIndex, previousStartIndex, previousEndIndex, currentLineIndexAdjustedToText, previousNodes);
        logger.debug(() -> "extend: result=" + ext);
        return ext;
    }

    /**
     * Decodes the line as UTF-8; text that TextUtils treats as null or blank counts as a blank
     * line.
     */
    private static boolean isBlankLine(FileLine line) {
        return TextUtils.isNullOrBlank(line.getText(StandardCharsets.UTF_8));
    }

    /**
     * Writes a debug table for the same-path run around the line. Each line gets a row with its
     * index, its short commit, up to 20 characters of text with tabs escaped, and the index of its
     * previous line or -1. A line with counterparts instead gets one row per counterpart in its
     * span, the first prefixed by the line's own columns and the rest indented to the same width.
     */
    private static void logBlockNodes(FileLine currentLine, DockTreeNode currentNodes) {
        // Returning early when debug logging is off avoids the node walks and the string building.
        if (!logger.isDebugEnabled()) {
            return;
        }
        // Uses the same guards as extendBlock, so the table covers exactly the cases that can be
        // extended.
        if (currentNodes.isLazy()) {
            logger.debug("debugOutput: nodes are binary");
            return;
        }
        int currentLineIndex = currentNodes.indexOfChild(currentLine);
        if (currentLineIndex < 0) {
            logger.debug("debugOutput: currentLineIndex < 0");
            return;
        }
        FileLine previousLine = currentLine.getPreviousCounterpart();
        FileLine previousLineParent = currentLine.getNextCounterpart();
        DockTreeNode previousNodes = currentLine.getCounterpartNodes();
        if (previousLine == null || previousLineParent == null || previousNodes == null || previousNodes.isLazy()) {
            logger.debug("debugOutput: no nodes");
            return;
        }
        // Both lines have origins
        SourcedPath path = Assertions.checkNotNull(currentLine.getSourcedPath());
        int start = currentLineIndex;
        while (start > 0) {
            FileLine neighbor = currentNodes.getChild(start - 1);
            if (!Objects.equals(path, neighbor.getSourcedPath())) {
                break;
            }
            start--;
        }
        int end = currentLineIndex;
        while (end < currentNodes.getChildCount() - 1) {
            FileLine neighbor = currentNodes.getChild(end + 1);
            if (!Objects.equals(path, neighbor.getSourcedPath())) {
                break;
            }
            end++;
        }
        for (int i = start; i <= end; i++) {
            FileLine line = currentNodes.getChild(i);
            StringBuilder builder = new StringBuilder();
            builder.append(TextUtils.padAt(String.valueOf(i), 6, 0, ' '));
            builder.append(" ");
            builder.append(ShortSha.shortenSource(Assertions.checkNotNull(line.getCommit()).getSourcedPath().getSource()));
            builder.append(" ");
            builder.append(TextUtils.safeSubstring(line.getText(StandardCharsets.UTF_8).replace("\t", "\\t"), 0, 20));
            FileLine previousLineCandidate = line.getPreviousLine();
            int indexCurrentLineCandidate;
            DockTreeNode nodesCandidate = line.getTree();
            // -1 marks a line that has no previous line or no tree.
            if (previousLineCandidate == null || nodesCandidate == null) {
                indexCurrentLineCandidate = -1;
            } else {
                indexCurrentLineCandidate = nodesCandidate.indexOfChild(previousLineCandidate);
            }
            builder.append(" ");
            builder.append(TextUtils.padAt(String.valueOf(indexCurrentLineCandidate), 6, 0, ' '));
            String formatedBuilder = builder.toString();
            FileLine previousOriginCandidate = line.getPreviousCounterpart();
            FileLine nextOriginCandidate = line.getNextCounterpart();
            DockTreeNode originNodesCandidate = line.getCounterpartNodes();
            // Without a full counterpart set, the basic row is printed alone.
            if (previousOriginCandidate == null || nextOriginCandidate == null || originNodesCandidate == null) {
                logger.debug(builder.toString());
                continue;
            }
            int indexPreviousLineCandidate = originNodesCandidate.indexOfChild(previousOriginCandidate);
            int previousToLineCandidate = originNodesCandidate.indexOfChild(nextOriginCandidate);
            boolean first = true;
            for (int j = indexPreviousLineCandidate; j <= previousToLineCandidate; j++) {
                FileLine previous = originNodesCandidate.getChild(j);
                StringBuilder builder2 = new StringBuilder();
                builder2.append(first ? formatedBuilder : TextUtils.padEnd("", formatedBuilder.length(), ' '));
                builder2.append(" ");
                // The first commit column comes from the counterpart nodes' model and the next one
                // from each counterpart line's own commit, so the two can differ.
                Commit commitCandidate = originNodesCandidate.getModel();
                String finalIdString = ShortSha.shortenSource(Assertions.checkNotNull(commitCandidate).getSourcedPath().getSource());
                builder2.append(finalIdString);
                builder2.append(" ");
                builder2.append(TextUtils.padAt(String.valueOf(j), 6, 0, ' '));
                builder2.append(" ");
                Commit commitCandidate2 = previous.getCommit();
                String finalIdString1 = ShortSha.shortenSource(Assertions.checkNotNull(commitCandidate2).getSourcedPath().getSource());
                builder2.append(finalIdString1);
                builder2.append(" ");
                builder2.append(TextUtils.safeSubstring(previous.getText(StandardCharsets.UTF_8).replace("\t", "\\t"), 0, 20));
                logger.debug(builder2.toString());
                first = false;
            }
        }
    }

}
