/*
 * Marks runs of lines as conflicts in a diff model whenever its lines change. onLinesChanged first
 * lets a ClearingListener process the change, then markConflictBlocks walks the document and the
 * model side by side. It uses the CommitFilter's three line predicates to find blocks that open
 * with an isIgnored line, contain at least one isWorkInProgress line and close with an
 * isRestricted line.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ConflictHighlighter implements ModelListener {
    private final CommitFilter resolver;

    public ConflictHighlighter(@NotNull CommitFilter resolver) {
        if (resolver == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        this.resolver = resolver;
    }

    @Override
    public void onLinesChanged(TextDocumentAdapter document, DiffDocument model) {
        new ClearingListener().onLinesChanged(document, model);
        markConflictBlocks(document, model);
    }

    @Override
    public void onFinished() {

    }

    private void markConflictBlocks(TextDocumentAdapter document, DiffDocument model) {
        final int LOOKING = 0;
        final int IGNORED = 1;
        final int CONFLICT = 2;

        List conflictMarkers = new ArrayList();
        int flag = LOOKING;
        int lineCount = document.getLineCount();
        // Line i of the text is paired with model object i, so the document and the model must
        // have the same line count.
        Assertions.check(lineCount == model.getLineCount());

        // Example: ignored A, plain B, work-in-progress C, plain D, restricted E collects A to E
        // and marks all five; without C, E only resets the state to LOOKING.
        for (int line = 0; line < lineCount; line++) {
            String lineEnding = document.getLineText(line);
            DiffItem modelLine = (DiffItem) model.getLineObject(line);
            // Every line is reset first, so a block still open at the end of the document stays
            // unmarked.
            modelLine.setConflict(false);
            // The predicates are tried in this order, so a line matching more than one counts as
            // the first. A second isIgnored line drops what was collected and starts a new block
            // there.
            if (this.resolver.isIgnored(lineEnding)) {
                conflictMarkers.clear();
                conflictMarkers.add(modelLine);
                flag = IGNORED;
            } else if (this.resolver.isWorkInProgress(lineEnding)) {
                if (flag == IGNORED || flag == CONFLICT) {
                    conflictMarkers.add(modelLine);
                    flag = CONFLICT;
                }
            } else if (this.resolver.isRestricted(lineEnding)) {
                if (flag == CONFLICT) {
                    conflictMarkers.add(modelLine);

                    for (DiffItem marker : (List<DiffItem>) conflictMarkers) {
                        marker.setConflict(true);
                    }

                    for (DiffItem commitMarker : (List<DiffItem>) conflictMarkers) {
                        commitMarker.setConflict(true);
                    }
                }

                flag = LOOKING;
            } else if (flag != LOOKING) {
                conflictMarkers.add(modelLine);
            }
        }
    }
}
