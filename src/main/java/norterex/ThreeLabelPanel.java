package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The three-way merge widget of the conflict solver and the Index Editor: the left, the merged and
 * the right pane, each under a title label, with connectors between neighbouring panes and the
 * overview navigator of the merged pane. The blocks of the panes are computed in the background by
 * {@link MergeBlocksTask} from the differences of each side against the merged pane: the merged
 * pane holds a {@link SplitNode} for each block, the sides the node's {@link SplitBlock}s.
 */
public class ThreeLabelPanel extends MergeController implements ThreeWayMerge, MergeCallback {
    private final Composite composite;
    /** The title labels over the left, the merged and the right pane, in this order. */
    private final List<Label> titles = new ArrayList<>(3);
    private final ModelListener modelListener;
    private final TextDocumentAdapter leftDocument;
    private final TextDocumentAdapter middleDocument;
    private final TextDocumentAdapter rightDocument;
    private final SyntaxDocumentRange leftChain = new SyntaxDocumentRange(this);
    private final SyntaxDocumentRange middleChain = new SyntaxDocumentRange(this);
    private final SyntaxDocumentRange rightChain = new SyntaxDocumentRange(this);
    private final DiffExecutorImpl executor;
    @NotNull
    private MergeLayout layout;
    /** Set by a load, so that the next blocks place the caret as a load does. */
    private boolean loaded;

    public ThreeLabelPanel(@NotNull Composite parent, @NotNull MergeLayout layout, boolean connectorsVisible, @NotNull ModelListener modelListener, @NotNull DiffPanelProvider host, @NotNull PostChangeBehaviorHolder behavior, @NotNull Persistable settings) {
        super(parent.getDisplay());
        this.layout = layout;
        this.modelListener = modelListener;
        this.executor = new DiffExecutorImpl(host.getSettings());

        composite = new Composite(parent, SWT.NONE);
        ColorScheme2 colorScheme = host.createWidget(parent.getDisplay());
        MergeFactory factory = new MergeFactory(this);
        BackgroundProvider backgroundProvider = host.getSettingsProvider();
        leftEditor = factory.createEditor("left", composite, true, colorScheme, backgroundProvider);
        leftConnector = new ConnectorControl(colorScheme, composite);
        middleEditor = factory.createEditor("middle", composite, false, colorScheme, backgroundProvider);
        rightConnector = new ConnectorControl(colorScheme, composite);
        rightEditor = factory.createEditor("right", composite, false, colorScheme, backgroundProvider);
        navigator = new MergeNavigator(composite, middleEditor);
        caretRestorer = new CaretRestorer(middleEditor);
        leftMergeRenderer = new LeftMergeRenderer(this, colorScheme, factory);
        rightMergeRenderer = new RightMergeRenderer(this, colorScheme, factory);
        leftDocument = new TextDocumentAdapter(leftEditor);
        middleDocument = new TextDocumentAdapter(middleEditor);
        rightDocument = new TextDocumentAdapter(rightEditor);

        middleEditor.addCaretListener(new MergeDocumentLoadListener(this));
        new RefreshViewAction(this, leftEditor, middleEditor, rightEditor);
        for (DiffEditor editor : new DiffEditor[]{leftEditor, middleEditor, rightEditor}) {
            editor.addLinesChangedListener(new DebouncedLinesChangeListener(this, editor));
            // Every change of the lines computes the blocks again; only the last request runs.
            editor.addLinesChangedListener(event -> startMerge());
            editor.addScrollListener(pane -> {
                leftMergeRenderer.refresh();
                rightMergeRenderer.refresh();
            });
        }
        middleEditor.getComposite().addListener(SWT.Resize, event -> UiThread.asyncExec(new PopupPositioner(this)));
        host.addGroup(this);
        composite.addListener(SWT.Dispose, new DismissListener(this, colorScheme, host));
        composite.addListener(SWT.Dispose, event -> executor.cancelAll());

        applyLayout();
        ((MergeSettings) settings).applyTo(this);
    }

    /**
     * Makes the title label that heads the next pane; the panes are made left, merged, right.
     */
    @NotNull
    Control createFramed(@NotNull Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        titles.add(label);
        return label;
    }

    @NotNull
    public Composite getControl() {
        return composite;
    }

    public void setLeftTitle(@NotNull String title) {
        setTitleText(0, title);
    }

    public void setCenterTitle(@NotNull String title) {
        setTitleText(1, title);
    }

    public void setRightTitle(@NotNull String title) {
        setTitleText(2, title);
    }

    /** The texts of the apply actions, in place of the built-in "Apply ..." texts. */
    public void setLineActions(@Nullable LineActions labels) {
        this.labels = labels;
    }

    @NotNull
    public DiffEditor getLeftEditor() {
        return leftEditor;
    }

    @NotNull
    public DiffEditor getMergeEditor() {
        return middleEditor;
    }

    @NotNull
    public DiffEditor getRightEditor() {
        return rightEditor;
    }

    /** The lines of the merged pane, read on the SWT thread when the holder is read. */
    @NotNull
    public LinesHolder getMergeDocument() {
        return () -> {
            UiThread.checkSwtThread();
            return LineList.of(middleEditor);
        };
    }

    /** Whether the merged pane still holds a line of a conflict block. */
    public boolean hasConflicts() {
        for (int line = 0; line < middleEditor.getLineCount(); line++) {
            Object lineObject = middleEditor.getLineObject(line);
            if (lineObject instanceof DiffItem && ((DiffItem) lineObject).isConflict()) {
                return true;
            }
        }
        return false;
    }

    /** Tells the listener of the caret of every pane. */
    public void addCaretListener(@NotNull CaretListener listener) {
        leftEditor.addCaretMovedListener(listener);
        middleEditor.addCaretMovedListener(listener);
        rightEditor.addCaretMovedListener(listener);
    }

    @Override
    @NotNull
    public MergeLayout getLayout() {
        return layout;
    }

    @Override
    public void setLayout(@NotNull MergeLayout layout) {
        this.layout = layout;
        applyLayout();
        changeNotifier.notifyListeners(changeEvent);
    }

    /**
     * Shows the content in the panes; each side is editable when the data counts it as changed.
     * The blocks follow in the background.
     *
     * @param placeCaret whether the caret goes to the kept selection or the first difference once
     *                   the blocks are known
     * @param focus      whether the merged pane takes the focus
     */
    public void setData(@NotNull ThreeWayData data, boolean placeCaret, boolean focus, @NotNull ScrollTarget target) {
        initialLoad = placeCaret;
        loaded = true;
        leftChain.clear();
        middleChain.clear();
        rightChain.clear();
        SplitNode node = link(ChangeKind.EQUAL, ChangeKind.EQUAL, ChangeKind.EQUAL);
        load(leftEditor, data.getLeftLines(), data.getLeftTitle(), data.isLeftChanged(), node.getLeft());
        load(middleEditor, data.getBaseLines(), data.getBaseTitle(), data.isBaseChanged(), node);
        load(rightEditor, data.getRightLines(), data.getRightTitle(), data.isRightChanged(), node.getRight());
        if (focus) {
            middleEditor.requestFocus();
        }
    }

    @Override
    public void apply(@NotNull DiffViewSettings settings) {
        super.apply(settings);
        startMerge();
    }

    @Override
    @NotNull
    public TextDocumentAdapter getLeftDocument() {
        return leftDocument;
    }

    @Override
    @NotNull
    public TextDocumentAdapter getRightDocument() {
        return rightDocument;
    }

    @Override
    @NotNull
    public TextDocumentAdapter getAncestorDocument() {
        return middleDocument;
    }

    /**
     * Takes the differences of the left and of the right pane against the merged pane, on the
     * task's thread, and shows them as blocks unless the panes changed meanwhile.
     */
    @Override
    public void onMerged(List leftSpans, List rightSpans, BlockList leftBlocks, BlockList rightBlocks, MergeBlocksTask task) {
        UiThread.asyncExec(() -> {
            // isStale is true while the documents still match the task's stamps.
            if (middleEditor.isDisposed() || !task.isStale()) {
                return;
            }
            applyBlocks(leftSpans, rightSpans, leftBlocks, rightBlocks);
        });
    }

    private void setTitleText(int index, String title) {
        Label label = titles.get(index);
        label.setText(title);
        label.getParent().layout(true);
    }

    private void load(DiffEditor editor, @Nullable List lines, @Nullable String title, boolean editable, DiffNode node) {
        List content = lines != null && !lines.isEmpty() ? lines : Collections.singletonList("");
        List items = new ArrayList(content.size());
        for (int i = 0; i < content.size(); i++) {
            items.add(new DiffItem(node));
        }
        editor.setSourceName(title);
        editor.setLines(content, true, items, null);
        editor.setEditable(editable);
    }

    /** Starts computing the blocks of the panes, once the compare options are known. */
    private void startMerge() {
        DiffViewSettings settings = viewSettings;
        if (settings == null || middleEditor.isDisposed()) {
            return;
        }
        List left = Arrays.asList(leftDocument.getAllLines());
        List right = Arrays.asList(rightDocument.getAllLines());
        LineMatcher matcher = settings.getGutter().createMatcher(settings.isSyncScrolling(), settings.getLayout(), FileComparer.isCompatible(left, right));
        executor.submit(new MergeBlocksTask(this, modelListener, this, matcher, settings.toRenderOptions(), settings.getRendering()));
    }

    /**
     * Builds the blocks from the differences, ranges of side lines against merged lines sorted by
     * their start: differences of both sides that overlap or touch in the merged pane form one
     * conflicted block, the lines between differences equal blocks.
     */
    private void applyBlocks(List leftSpans, List rightSpans, BlockList leftBlocks, BlockList rightBlocks) {
        leftChain.clear();
        middleChain.clear();
        rightChain.clear();
        int middleCount = middleEditor.getLineCount();
        int leftIndex = 0;
        int rightIndex = 0;
        // The next unassigned line of each pane.
        int middleLine = 0;
        int leftLine = 0;
        int rightLine = 0;
        while (true) {
            int start = Math.min(spanStart(leftSpans, leftIndex), spanStart(rightSpans, rightIndex));
            int equalEnd = Math.min(start, middleCount);
            if (equalEnd > middleLine) {
                int count = equalEnd - middleLine;
                SplitNode node = link(ChangeKind.EQUAL, ChangeKind.EQUAL, ChangeKind.EQUAL);
                assign(leftEditor, leftLine, count, node.getLeft());
                assign(middleEditor, middleLine, count, node);
                assign(rightEditor, rightLine, count, node.getRight());
                middleLine += count;
                leftLine += count;
                rightLine += count;
            }
            if (start == Integer.MAX_VALUE) {
                break;
            }

            // The differences of both sides that reach into the block, which grows with each.
            int end = start;
            int leftEnd = leftLine;
            int rightEnd = rightLine;
            boolean leftChanged = false;
            boolean rightChanged = false;
            boolean grown = true;
            while (grown) {
                grown = false;
                if (spanStart(leftSpans, leftIndex) <= end) {
                    DiffLineRange span = (DiffLineRange) leftSpans.get(leftIndex++);
                    end = Math.max(end, span.getRightEnd() + 1);
                    leftEnd = span.getLeftEnd() + 1;
                    leftChanged = true;
                    grown = true;
                }
                if (spanStart(rightSpans, rightIndex) <= end) {
                    DiffLineRange span = (DiffLineRange) rightSpans.get(rightIndex++);
                    end = Math.max(end, span.getRightEnd() + 1);
                    rightEnd = span.getLeftEnd() + 1;
                    rightChanged = true;
                    grown = true;
                }
            }
            // A side without a difference here shows the merged lines unchanged.
            if (!leftChanged) {
                leftEnd = leftLine + end - middleLine;
            } else {
                leftEnd += end - lastEnd(leftSpans, leftIndex);
            }
            if (!rightChanged) {
                rightEnd = rightLine + end - middleLine;
            } else {
                rightEnd += end - lastEnd(rightSpans, rightIndex);
            }
            int middleLines = end - middleLine;
            ChangeKind leftKind = leftChanged ? (rightChanged ? ChangeKind.CONFLICTED : kindOf(leftEnd - leftLine, middleLines)) : ChangeKind.EQUAL;
            ChangeKind rightKind = rightChanged ? (leftChanged ? ChangeKind.CONFLICTED : kindOf(rightEnd - rightLine, middleLines)) : ChangeKind.EQUAL;
            SplitNode node = link(leftChanged ? leftKind : rightKind, leftKind, rightKind);
            assign(leftEditor, leftLine, leftEnd - leftLine, node.getLeft());
            assign(middleEditor, middleLine, middleLines, node);
            assign(rightEditor, rightLine, rightEnd - rightLine, node.getRight());
            middleLine = end;
            leftLine = leftEnd;
            rightLine = rightEnd;
        }

        // The inner-line differences; those of the right side win in the merged pane.
        if (leftBlocks != null) {
            leftBlocks.assignAll((line, highlights) -> setHighlights(leftEditor, line, highlights), (line, highlights) -> setHighlights(middleEditor, line, highlights), leftEditor.getLineCount(), middleCount);
        }
        if (rightBlocks != null) {
            rightBlocks.assignAll((line, highlights) -> setHighlights(rightEditor, line, highlights), (line, highlights) -> setHighlights(middleEditor, line, highlights), rightEditor.getLineCount(), middleCount);
        }

        boolean load = loaded;
        loaded = false;
        leftEditor.setRadioStyle(load);
        rightEditor.setRadioStyle(load);
        // The merged pane comes last: its listener computes the navigation over all three.
        middleEditor.setRadioStyle(load);
    }

    /** The first merged line of the span at the index, or MAX_VALUE past the last span. */
    private static int spanStart(List spans, int index) {
        return index < spans.size() ? ((DiffLineRange) spans.get(index)).getRightStart() : Integer.MAX_VALUE;
    }

    /** The merged line after the span before the index. */
    private static int lastEnd(List spans, int index) {
        return ((DiffLineRange) spans.get(index - 1)).getRightEnd() + 1;
    }

    /** What a side's block with the given lines is against a merged block with the given lines. */
    private static ChangeKind kindOf(int sideLines, int middleLines) {
        if (middleLines == 0) {
            return ChangeKind.ADDED;
        }
        return sideLines == 0 ? ChangeKind.REMOVED : ChangeKind.CHANGED;
    }

    /** A merged block with its blocks on the left and the right side. */
    private SplitNode link(ChangeKind kind, ChangeKind leftKind, ChangeKind rightKind) {
        SplitNode node = new SplitNode(middleChain, kind);
        SplitBlock left = new SplitBlock(leftChain, leftKind);
        SplitBlock right = new SplitBlock(rightChain, rightKind);
        node.setSides(left, right);
        left.setChild(node);
        right.setChild(node);
        return node;
    }

    private static void assign(DiffEditor editor, int start, int count, DiffNode node) {
        for (int line = start; line < start + count && line < editor.getLineCount(); line++) {
            DiffItem item = (DiffItem) editor.getLineObject(line);
            if (item == null) {
                editor.lineObjects.set(line, new DiffItem(node));
                continue;
            }
            item.setValue(node);
            item.setChildren(null);
        }
    }

    private static void setHighlights(DiffEditor editor, int line, @Nullable List highlights) {
        HistoryEntry item = (HistoryEntry) editor.getLineObject(line);
        if (item != null) {
            item.setChildren(highlights);
        }
    }

    /**
     * Arranges the panes the layout shows: side by side, with connectors between neighbours and
     * the navigator at the right end, or the sides above the merged pane.
     */
    private void applyLayout() {
        boolean above = layout == MergeLayout.LEFT_RIGHT_ABOVE;
        boolean showLeft = layout != MergeLayout.RIGHT;
        boolean showRight = layout != MergeLayout.LEFT;
        Control left = leftEditor.getComposite();
        Control middle = middleEditor.getComposite();
        Control right = rightEditor.getComposite();
        Control nav = navigator.getControl();
        if (above) {
            right.moveBelow(left);
            nav.moveBelow(right);
            middle.moveBelow(nav);
        } else {
            leftConnector.moveBelow(left);
            middle.moveBelow(leftConnector);
            rightConnector.moveBelow(middle);
            right.moveBelow(rightConnector);
            nav.moveBelow(right);
        }
        GridLayout gridLayout = new GridLayout(above ? 3 : 6, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        composite.setLayout(gridLayout);
        setGridData(left, showLeft, true, 1, 1);
        setGridData(leftConnector, showLeft && !above, false, 1, 1);
        setGridData(middle, true, true, above ? 2 : 1, 1);
        setGridData(rightConnector, showRight && !above, false, 1, 1);
        setGridData(right, showRight, true, 1, 1);
        setGridData(nav, true, false, 1, above ? 2 : 1);
        relayout();
    }

    private static void setGridData(Control control, boolean visible, boolean grab, int horizontalSpan, int verticalSpan) {
        GridData data = new GridData(SWT.FILL, SWT.FILL, grab, true, horizontalSpan, verticalSpan);
        if (!grab) {
            data.widthHint = 12;
        }
        data.exclude = !visible;
        control.setLayoutData(data);
        control.setVisible(visible);
    }
}
