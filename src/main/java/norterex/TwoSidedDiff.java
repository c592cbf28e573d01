package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Owns one aligned left/right document pair and the line-level diff ranges applied to it.
 * It keeps {@link DiffLineList} instances together with {@link TextDocumentAdapter} block wrappers.
 */
public final class TwoSidedDiff implements DiffModel {

    private final DiffEditorBase leftDocument;
    private final DiffEditorBase rightDocument;
    private final TextDocumentAdapter leftSide;
    private final TextDocumentAdapter rightSide;
    private final DiffLineList leftLines;
    private final DiffLineList rightLines;
    private boolean leftValid;
    private boolean rightValid;
    private LineChangeCallback lineChangeListener;
    private List changes = new ArrayList();

    /**
     * Creates a two-sided diff for the given documents.
     *
     * @param leftDocument left source text document
     * @param rightDocument right source text document
     */
    public TwoSidedDiff(@NotNull DiffEditorBase leftDocument, @NotNull DiffEditorBase rightDocument) {
        this.leftDocument = leftDocument;
        this.rightDocument = rightDocument;

        leftSide = new TextDocumentAdapter(leftDocument);
        rightSide = new TextDocumentAdapter(rightDocument);

        leftLines = new DiffLineList();
        rightLines = new DiffLineList();

        // Both sides start as one linked pair of SAME blocks until a diff is applied.
        LinkedBlock linked1 = new LinkedBlock(leftLines, LineMarker.SAME);
        LinkedBlock linked2 = new LinkedBlock(rightLines, LineMarker.SAME);
        linked2.setLinked(linked1);
    }

    /** Returns whether either document is disposed. */
    @Override
    public boolean isDisposed() {
        return leftDocument.isDisposed() || rightDocument.isDisposed();
    }

    /** Returns a view of the left side. */
    @Override
    @NotNull
    public TextSource getLeftSnapshot() {
        return new DiffSideView(leftSide);
    }

    /** Returns a view of the right side. */
    @Override
    @NotNull
    public TextSource getRightSnapshot() {
        return new DiffSideView(rightSide);
    }

    /** Returns an unmodifiable view of the changes. */
    @Override
    public List getChanges() {
        return Collections.unmodifiableList(changes);
    }

    /** Whether the two sides differ anywhere. */
    public boolean hasChanges() {
        return !changes.isEmpty();
    }

    /** Returns left lines. */
    @NotNull
    public DiffLineList getLeftLines() {
        return leftLines;
    }

    /** Returns right lines. */
    @NotNull
    public DiffLineList getRightLines() {
        return rightLines;
    }

    /** Returns whether the left side is valid. */
    public boolean isLeftValid() {
        return leftValid;
    }

    /** Returns whether the right side is valid. */
    public boolean isRightValid() {
        return rightValid;
    }

    /** Reports the numbers of changes by kind to the listener, if one is set. */
    public void notifyLineChange(int leftChanged, int rightChanged, int sameLines) {
        if (lineChangeListener != null)
            lineChangeListener.onLinesChanged(leftChanged, rightChanged, sameLines);
    }

    /** Sets a listener that receives the numbers of changes by kind. */
    public void setLineChangeListener(@NotNull LineChangeCallback listener) {
        this.lineChangeListener = listener;
    }

    /** Resets both side line sets with new content and reports whether either side has content. */
    public boolean recompute(
        @Nullable List leftData,
        @Nullable List rightData,
        boolean allowEmpty,
        @Nullable EditorCallbacks leftCallbacks,
        @Nullable EditorCallbacks rightCallbacks
    ) {
        // A null side means missing content, not empty text; compute then clears the diff instead
        // of comparing.
        leftValid = leftData != null;
        rightValid = rightData != null;

        leftLines.clear();
        rightLines.clear();

        LinkedBlock linked1 = new LinkedBlock(leftLines, LineMarker.SAME);
        LinkedBlock linked2 = new LinkedBlock(rightLines, LineMarker.SAME);
        linked2.setLinked(linked1);

        // The right side is still updated when the left side has content, so both calls must run
        // before the results are combined.
        boolean changed1 = updateSide(linked1, leftDocument, leftData, allowEmpty, leftCallbacks);
        boolean changed2 = updateSide(linked2, rightDocument, rightData, allowEmpty, rightCallbacks);
        return changed1 || changed2;
    }

    /** Sets the line annotators of both sides. */
    public void setOptions(@Nullable EditorCallbacks leftCallbacks, @Nullable EditorCallbacks rightCallbacks) {
        leftDocument.setLineAnnotator(leftCallbacks);
        rightDocument.setLineAnnotator(rightCallbacks);
    }

    /** Returns left model. */
    @NotNull
    public TextDocumentAdapter getLeftModel() {
        return leftSide;
    }

    /** Returns right model. */
    @NotNull
    public TextDocumentAdapter getRightModel() {
        return rightSide;
    }

    void setChanges(List changeList) {
        // Copies the list so later changes to the caller's list do not alter this model.
        this.changes = new ArrayList(changeList);
    }

    private static boolean updateSide(@NotNull LinkedBlock block, @NotNull DiffEditorBase diffEditor, @Nullable List content, boolean hasLinks, @Nullable EditorCallbacks blockCallbacks) {
        // Every content line gets its own wrapper, all pointing at the same block.
        if (content != null && content.size() != 0) {
            diffEditor.setEditorEnabled(true);
            List list = new ArrayList(content.size());
            for (int i = 0; i < content.size(); i++) {
                list.add(new TextBlockWrapper(block));
            }
            diffEditor.setLines(content, hasLinks, list, blockCallbacks);
            return true;
        } else {
            // An empty or missing side still gets one empty line so the editor keeps a valid line;
            // only a null side disables the editor.
            diffEditor.setLines(Collections.singletonList(""), hasLinks, Collections.singletonList(new TextBlockWrapper(block)), null);
            diffEditor.setEditorEnabled(content != null);
            return false;
        }
    }

}
