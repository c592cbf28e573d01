package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Controls the merge view of the Index Editor: its layout and its panes. The view shows three
 * editors side by side, the index (our side) on the left, the base in the middle and the working
 * tree (their side) on the right, with connectors between neighbouring panes and an overview
 * navigator for the differences of the middle pane. The parts are made by {@link MergeFactory},
 * which stores them here; the listeners and actions of the view work on them through this
 * controller. As an editor group it takes the font and the compare options for all three panes.
 */
public abstract class MergeController extends FontHolder implements SettingsHost, Disposable {
    /**
     * The texts of the apply actions when the view moves changes for a purpose; null where the
     * built-in "Apply ..." texts are used.
     */
    @Nullable
    LineActions labels;

    DiffEditor leftEditor;
    DiffEditor middleEditor;
    DiffEditor rightEditor;
    ConnectorControl leftConnector;
    ConnectorControl rightConnector;
    LeftMergeRenderer leftMergeRenderer;
    RightMergeRenderer rightMergeRenderer;
    MergeNavigator navigator;
    CaretRestorer caretRestorer;

    /** Told, with {@link #changeEvent}, when the content or the layout of the view changed. */
    final ChangeListenerList<MergeController> changeNotifier = new ChangeListenerList<>();
    /** What change listeners get: the controller whose view changed. */
    final MergeController changeEvent = this;
    /** Told when the state the bound actions depend on (focus, caret, text) may have changed. */
    private final List<GroupChangeListener> groupListeners = new ArrayList<>();
    @Nullable
    private String title;
    /** The compare options last applied, kept for the next load of the documents. */
    @Nullable
    DiffViewSettings viewSettings;

    /**
     * True until the first load of the documents has placed the caret; later loads keep the caret
     * where it was.
     */
    boolean initialLoad = true;

    public MergeController(@NotNull Display display) {
        super(display);
    }

    /** Which panes the view shows, and how it arranges them. */
    @NotNull
    public abstract MergeLayout getLayout();

    /** Shows the panes of the layout and tells the change listeners. */
    public abstract void setLayout(@NotNull MergeLayout layout);

    /** The caret offset in the middle pane. */
    final int getCaretPosition() {
        return this.middleEditor.getCaretOffset();
    }

    /**
     * Finds the differences of the middle pane again, from the block ranges of its model, and
     * hands their first lines to the navigator. Callers invalidate the models first.
     */
    final void recompute() {
        PositionIndex model = this.middleEditor.getModel();
        int lineCount = this.middleEditor.getLineCount();
        List<Integer> firstLines = new ArrayList<>();
        Object first = this.middleEditor.getLineObject(0);
        if (first instanceof HistoryEntry) {
            // Every block of the chain that is not an equal one is a difference, also one without
            // lines in the middle pane.
            for (Object item : ((ChainItem) ((HistoryEntry) first).getValue()).getParent()) {
                ChainItem block = (ChainItem) item;
                Integer start = model.startOf(block);
                if (start != null && !block.getItem().canRedo()) {
                    firstLines.add(start);
                }
            }
        }
        this.navigator.setChanges(firstLines, lineCount);
    }

    /**
     * Keeps a selection the middle pane still holds after the first load and brings it into view.
     *
     * @return false when there is no selection, so the caller goes to the first difference instead
     */
    final boolean restoreSelection() {
        StyledText text = this.middleEditor.getStyledText();
        if (text.getSelectionCount() == 0) {
            return false;
        }
        text.showSelection();
        return true;
    }

    /**
     * Lays the panes out again after one was added or removed, then redraws the connectors for
     * the new positions.
     */
    final void relayout() {
        Composite parent = this.middleEditor.getComposite().getParent();
        if (parent == null || parent.isDisposed()) {
            return;
        }
        parent.layout(true, true);
        this.leftMergeRenderer.refresh();
        this.rightMergeRenderer.refresh();
    }

    /** Lets the bound actions update their enabled state. */
    final void updateActions() {
        for (GroupChangeListener listener : new ArrayList<>(this.groupListeners)) {
            listener.notifyGroupChanged(this);
        }
    }

    /** Shows on the navigator how many differences are left. */
    final void updateStatus() {
        int count = this.navigator.getChangeCount();
        String status = count == 0 ? "No differences" : count == 1 ? "1 difference" : count + " differences";
        this.navigator.getControl().setToolTipText(status);
    }

    /** The lines of the index, the middle pane, with a token that changes with them. */
    @NotNull
    public final VersionSource getIndexSource() {
        return this.middleEditor;
    }

    /** The lines of the working tree, the right pane, with a token that changes with them. */
    @NotNull
    public final VersionSource getWorkTreeSource() {
        return this.rightEditor;
    }

    /** Whether the index pane takes input; off while its lines are being saved. */
    public final void setIndexEnabled(boolean enabled) {
        this.middleEditor.setEditorEnabled(enabled);
    }

    /** Whether the working tree pane takes input; off while its lines are being saved. */
    public final void setWorkTreeEnabled(boolean enabled) {
        this.rightEditor.setEditorEnabled(enabled);
    }

    /**
     * The lines that go to the index. They are read on the SWT thread when the holder is read, not
     * when it is made.
     */
    @NotNull
    public final LinesHolder getOurSide() {
        return () -> {
            UiThread.checkSwtThread();
            return LineList.of(this.middleEditor);
        };
    }

    /** The lines that go to the working tree, read like {@link #getOurSide()}. */
    @NotNull
    public final LinesHolder getTheirSide() {
        return () -> {
            UiThread.checkSwtThread();
            return LineList.of(this.rightEditor);
        };
    }

    @NotNull
    private DiffEditor[] editors() {
        return new DiffEditor[]{this.leftEditor, this.middleEditor, this.rightEditor};
    }

    private int caretLine() {
        StyledText text = this.middleEditor.getStyledText();
        return text.getLineAtOffset(text.getCaretOffset());
    }

    @Override
    protected void applyFont(@NotNull Font font) {
        for (DiffEditor editor : editors()) {
            editor.setTextFont(font);
        }
        // Line heights change with the font, so the connectors are drawn again.
        this.leftMergeRenderer.refresh();
        this.rightMergeRenderer.refresh();
    }

    @Override
    public final boolean isDisposed() {
        return this.middleEditor.isDisposed();
    }

    @Override
    public final void addGroupListener(@NotNull GroupChangeListener listener) {
        this.groupListeners.add(listener);
    }

    @Override
    public final void selectLine(int indentSize) {
        for (DiffEditor editor : editors()) {
            editor.setIndent(indentSize);
        }
    }

    @Override
    public final void setEditable(boolean markersVisible) {
        for (DiffEditor editor : editors()) {
            editor.setMarkerVisible(markersVisible);
        }
    }

    @Override
    public final void scrollToLine(int tabWidth) {
        for (DiffEditor editor : editors()) {
            editor.setTabWidth(tabWidth);
        }
    }

    @Override
    public void refresh() {
        for (DiffEditor editor : editors()) {
            editor.refresh();
        }
        this.leftMergeRenderer.refresh();
        this.rightMergeRenderer.refresh();
    }

    /** The pane that has the keyboard focus, else the middle one. */
    @Override
    @NotNull
    public EditorPane getEditor() {
        for (DiffEditor editor : editors()) {
            if (editor.getStyledText().isFocusControl()) {
                return editor;
            }
        }
        return this.middleEditor;
    }

    @Override
    @Nullable
    public String getTitle() {
        return this.title;
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    /** Shows the connectors between the panes, or hides them. */
    @Override
    public final void setCoalesceEnabled(boolean enabled) {
        this.leftConnector.setVisible(enabled);
        this.rightConnector.setVisible(enabled);
        relayout();
    }

    @Override
    public void apply(@NotNull DiffViewSettings settings) {
        this.viewSettings = settings;
    }

    /** Whether a difference starts below the caret line, or above it when next is false. */
    @Override
    public boolean setIgnoreCase(boolean next) {
        return this.navigator.findChange(caretLine(), next) >= 0;
    }

    /** Moves the middle pane to the next difference, or the previous one when forward is false. */
    @Override
    public void setTrimInner(boolean forward) {
        int index = this.navigator.findChange(caretLine(), forward);
        if (index >= 0) {
            this.navigator.goTo(index);
        }
    }
}
