/*
 * Base class for a two-pane compare view that shows one diff between a left and a right commit.
 * createControl must run first, because it builds the collapsible help pane, the two change
 * helpers and the paired editor panel that every later method uses; before that those fields are
 * null. updateView then loads a DiffResult into the panel, turning its blocks into line ranges,
 * and refreshes the helpers. The selection, focus and navigation methods pass the call to the
 * panel's left or right editor.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDiffView {

    private static final Logger2 LOG = LoggerFactory.getLogger("deepgit.compare");

    private final String viewName;

    private final @NotNull CompareEditorSettings settings;

    private final @NotNull PaneHost host;

    private final @NotNull GravatarCache gravatarCache;

    private final @NotNull DateFormatSource dateFormatSource;

    private final @NotNull Settings preferences;

    private final @NotNull ListenerList listeners;

    private final @NotNull String helpName;

    private TextSource2 model;

    private Commit leftCommit;

    private Commit rightCommit;

    private Integer scrollLine;

    private AbstractPanel panel;

    OldContentsChange oldContentsChange;

    NewFileChange newFileChange;

    private DiffResult diffResult;

    /**
     * When false and no scroll line is given, updateView calls syncFocus after loading; when true,
     * that call is skipped.
     */
    private boolean keepViewport;

    public AbstractDiffView(String viewName, @NotNull CompareEditorSettings settings,
                            @NotNull PaneHost host, @NotNull GravatarCache gravatarCache,
                            @NotNull DateFormatSource dateFormatSource, @NotNull Settings preferences,
                            @NotNull ListenerList listeners, @NotNull String helpName) {
        this.viewName = viewName;
        this.settings = settings;
        this.host = host;
        this.gravatarCache = gravatarCache;
        this.dateFormatSource = dateFormatSource;
        this.preferences = preferences;
        this.listeners = listeners;
        this.helpName = helpName;
    }

    /**
     * Returns early when the commits, model, scroll line and the diff's blocks all equal the
     * stored ones; before and after lines are not compared, so a result that differs only in line
     * text but has equal blocks is ignored. A null diffResult passes null contents and an empty
     * range list to the panel.
     */
    protected final void updateView(TextSource2 model, DiffResult diffResult, Commit leftCommit, Commit rightCommit, @Nullable Integer scrollLine) {
        if (Objects.equals(leftCommit, this.leftCommit) && Objects.equals(rightCommit, this.rightCommit)
                && Objects.equals(model, this.model) && Objects.equals(scrollLine, this.scrollLine)
                && Objects.equals(diffResult != null ? diffResult.getBlocks() : null, this.diffResult != null ? this.diffResult.getBlocks() : null)) {
            return;
        }

        LOG.info("Updating " + viewName + " view from model");
        this.diffResult = diffResult;
        this.model = model;
        this.leftCommit = leftCommit;
        this.rightCommit = rightCommit;
        this.scrollLine = scrollLine;
        List beforeContents = diffResult != null ? diffResult.getBeforeLines() : null;
        List afterContents = diffResult != null ? diffResult.getAfterLines() : null;
        RefMapping blocks = diffResult != null ? diffResult.getBlocks() : null;
        // One DiffLineRange per chunk, with old start and end, then new start and end; a chunk
        // with old 4 to 6 and new 4 to 7 gives DiffLineRange(4, 6, 4, 7).
        List lineRanges = new ArrayList();
        if (blocks != null) {
            for (DiffChunk block : ((List<DiffChunk>) blocks.getItems())) {
                lineRanges.add(new DiffLineRange(block.getStartOld(), block.getEndOld(), block.getStartNew(), block.getEndNew()));
            }
        }
        panel.setContent(beforeContents, afterContents, false, SelectionMode.NONE,
                SelectionMode.NONE, lineRanges, null, ScrollMode.TO_FIRST_CHANGE, false, null, null);
        // An explicit scroll line takes priority and is applied to the left editor only.
        if (scrollLine != null) {
            panel.getLeftEditor().scrollToLine(scrollLine);
        } else if (!keepViewport) {
            panel.syncFocus();
        }
        panel.refreshAll();
        // The helpers were built with this view and are refreshed after the fields above are set,
        // so getModel, getLeftContent and getRightContent already return the new values.
        oldContentsChange.refresh();
        newFileChange.refresh();
    }

    /**
     * Returns the outer pane's control, whose visibility is tied to the inline-help preference
     * named here. Both helpers get a PanelGroup whose LayoutMode always answers true. The panel
     * fills a one-cell grid with a growing column and a scaled row, and the pane prefers 350 by
     * 100 pixels.
     */
    public final Control createControl(Composite parent) {
        CollapsiblePane pane = InlineHelpSupport.createHelpView(parent, helpName,
                "q.inlinehelp.compareView.visible", preferences, listeners);
        LayoutMode alwaysEnabled = () -> true;
        oldContentsChange = new OldContentsChange(this, gravatarCache, dateFormatSource, new PanelGroup(alwaysEnabled));
        newFileChange = new NewFileChange(this, gravatarCache, dateFormatSource, new PanelGroup(alwaysEnabled));
        panel = new PairedPanel(this, pane.getBody(), true, true, false, false,
                true, false, host,
                () -> PostChangeBehavior.FOCUS_CHANGED_EDITOR, settings);
        panel.addContextMenuProvider(new ApplyActions());
        GridLayoutHelper grid = GridLayoutHelper.createGrid(pane.getBody());
        grid.addColumnGrow();
        grid.addRowScaled();
        grid.place(panel.getControl(), 0, 0);
        Layouts.setPreferredSize(pane.getControl(), new Point(350, 100));
        return pane.getControl();
    }

    public final RectBounds getLeftSelection() {
        return panel.getLeftEditor().captureState();
    }

    public final RectBounds getRightSelection() {
        return panel.getRightEditor().captureState();
    }

    /**
     * Clears pending panel work, restores the left editor's state, focuses it and refreshes both
     * sides; setRightSelection does the same for the right editor.
     */
    public final void setLeftSelection(RectBounds sel) {
        panel.clearPending();
        panel.getLeftEditor().restoreState(sel, true);
        panel.focusLeft();
        panel.refreshAll();
    }

    public final void setRightSelection(RectBounds sel) {
        panel.clearPending();
        panel.getRightEditor().restoreState(sel, true);
        panel.focusRight();
        panel.refreshAll();
    }

    public final void addFocusListener(@NotNull FocusListener focusListener) {
        panel.getLeftEditor().addFocusListener(focusListener);
        panel.getRightEditor().addFocusListener(focusListener);
    }

    /**
     * Whether one of the two editors has the keyboard focus.
     */
    public final boolean isFocused() {
        return panel.getLeftEditor().hasFocus() || panel.getRightEditor().hasFocus();
    }

    public final boolean hasChanges() {
        return panel.getLeftEditor().isModified() || panel.getRightEditor().isModified();
    }

    /**
     * Any positive direction moves forward; zero or negative moves backward. showMessage uses the
     * same rule.
     */
    public final boolean navigateChange(int direction) {
        return panel.navigateAndFocus(direction > 0);
    }

    public final void showMessage(int direction, String message) {
        panel.showTooltip(direction > 0, message);
    }

    final @Nullable TextSource2 getModel() {
        return model;
    }

    final Commit getLeftContent() {
        return leftCommit;
    }

    final Commit getRightContent() {
        return rightCommit;
    }

    /**
     * The caret line is read from the right editor only.
     */
    public final int getCaretLine() {
        return panel.getRightEditor().getCaretLineIndex();
    }

    public void setWordWrap(boolean wrap) {
        panel.getLeftEditor().getStyledText().setWordWrap(wrap);
        panel.getRightEditor().getStyledText().setWordWrap(wrap);
    }
}
