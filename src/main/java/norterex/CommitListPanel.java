/*
 * Drives a file-changes compare view from the selection in a commit file table. The table model
 * supplies the selected entry, ChangeEntry3 keys identify what the view shows, and
 * RevisionFileLoader loads the content. Listeners are wired in two steps: the constructor
 * registers the stage/revert handler and the revert gate, and bindListeners later attaches
 * repository-context, row-selection, caret and line listeners. keyAt and findNeighbour step the
 * table selection between entries. The model's anchor type (working tree or index) decides the
 * staging flag and the menu labels.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import com.miratra.q.core.prop.StringProperty;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitListPanel extends ChangesFileModel {
	/**
	 * Read on every describeEntry call, so a changed preference applies to the next title built.
	 */
	private static final StringProperty descriptionProp = new ChangesDefaultDescriptionProp();
	final NodeCacheProvider repositoryProvider;
	private final DateFormatSource context;
	final RevertConfirmGate refreshAction;
	/**
	 * Read directly by CommitMenuLabels, ContextChangedHandler and RowSelectionTracker for the
	 * anchor type and the preferred file.
	 */
	FilesViewModel model;

	public CommitListPanel(@NotNull NodeCacheProvider repositoryProvider, @NotNull CompareEditorSettings fileViewConfig2, ItemFactory itemFactory, @NotNull FilesViewModel fileChangesModel, @NotNull EnvironmentFactory environmentFactory, @NotNull BinaryFileDetector binaryFileDetector, @NotNull PaneHost paneHost, @Nullable PreviewHandler visibilityListener, @NotNull DateFormatSource dateFormatSource, @NotNull TaskContext taskContext, @NotNull EdtHolder interactionCallback, @NotNull DialogParent r) {
		super(fileViewConfig2, paneHost, binaryFileDetector);
		this.repositoryProvider = repositoryProvider;
		model = fileChangesModel;
		context = dateFormatSource;
		setFactories(environmentFactory, itemFactory);

		// The preview handler is optional; with null, no source is registered.
		if (visibilityListener != null) {
			setSources(visibilityListener);
		}

		setListener(new CommitSelectionActionHandler(this, environmentFactory, taskContext, interactionCallback));
		// This gate is later installed as the view's mode in createControl and marked dirty by
		// RowSelectionTracker.
		refreshAction = new CommitSelectionAction(this, r);
	}

	@Override
	@Nullable
	public ChangeEntry3 keyAt(int i) {
		AcceleratorTable table = model.getTable();
		boolean isStaged = model.getAnchorType() == RevisionTarget.INDEX;
		boolean isFiltered = model.isShowStaged();

		// With no selection in a non-empty table, row 0 is selected whatever i is; e.g. three rows
		// and i = -1 still give the first row.
		if ((table.getSelectedRow() == null) && (table.getRowCount() > 0)) {
			CommitContext entry = (CommitContext) table.getRows().get(0);
			table.selectItem(entry);

			return ChangeEntry3.of(entry, isStaged, isFiltered);
		} else {
			// Also reached for an empty table, where findNeighbour returns null.
			CommitContext entry = this.findNeighbour(i);

			if (entry != null) {
				table.selectItem(entry);

				return ChangeEntry3.of(entry, isStaged, isFiltered);
			} else {
				return null;
			}
		}
	}

	/**
	 * Builds the title from the commit name, the path and an optional comparison text.
	 */
	protected String describeEntry(ChangeEntry3 changeEntry) {
		String path = changeEntry.getPath();
		RevisionTarget revisionTarget = changeEntry.getKind();
		RevisionTarget revisionTarget2 = changeEntry.getOtherKind();
		String text = null;

		// Entries without an other kind get no comparison text. Binary entries not based on the
		// working tree or index get the configured default, or null if it is empty. All others get
		// "<other> vs. <kind>".
		if (revisionTarget2 != null) {
			if (changeEntry.isBinary() && (revisionTarget != RevisionTarget.WORKING_TREE) && (revisionTarget != RevisionTarget.INDEX)) {
				text = TextUtils.emptyToNull(descriptionProp.getValue());
			} else {
				text = RevisionTarget.describe(revisionTarget2) + " vs. " + RevisionTarget.describe(revisionTarget);
			}
		}

		return HistoryTexts.changesTitle(changeEntry.getCommit().getName(), path, text);
	}

	@NotNull
	protected RevisionFileLoader createLoader(@NotNull ChangeEntry3 changeEntry) {
		return new RevisionFileLoader(changeEntry, changeEntry.getOwner(), context.getOptions().getDateTimeFormat());
	}

	/**
	 * Compares commit, primary value, kind and other kind, but ignores the other commit, which
	 * only isEquivalent checks. ContextChangedHandler uses this to keep the scroll position when
	 * only the other commit differs.
	 */
	protected boolean isSameItem(@NotNull ChangeEntry3 changeEntry, @NotNull ChangeEntry3 changeEntry2) {
		return changeEntry.getCommit().equals(changeEntry2.getCommit()) && Objects.equals(changeEntry.getPrimary(), changeEntry2.getPrimary()) && Objects.equals(changeEntry.getKind(), changeEntry2.getKind()) && Objects.equals(changeEntry.getOtherKind(), changeEntry2.getOtherKind());
	}

	@Override
	@NotNull
	public LinePair createLinePair() {
		// Captures both editors' states, whether the model is anchored on the index, and whether
		// the right editor is the active pane.
		AbstractPanel compareDialogV = getView();
		RectBounds caretPositionKeeper = compareDialogV.getLeftEditor().captureState();
		DiffEditorBase rightEditor = compareDialogV.getRightEditor();
		RectBounds caretPositionKeeper2 = rightEditor.captureState();
		boolean isStaged = model.getAnchorType() == RevisionTarget.INDEX;
		return new LinePair(caretPositionKeeper, caretPositionKeeper2, isStaged, compareDialogV.getActivePane() == rightEditor);
	}

	@Override
	@NotNull
	protected ApplyActions createOptions() {
		CommitMenuLabels labels = new CommitMenuLabels(this);

		return labels;
	}

	@Override
	public Composite createControl(Composite composite, @Nullable VisibilityListener options) {
		Composite composite2 = super.createControl(composite, options);
		// Installs the revert gate as the view's mode once the base control has been created.
		getView().setMode(refreshAction);

		return composite2;
	}

	public boolean isEquivalent(@NotNull ChangeEntry3 changeEntry, @NotNull ChangeEntry3 changeEntry2) {
		return isSameItem(changeEntry, changeEntry2) && Objects.equals(changeEntry.getOtherCommit(), changeEntry2.getOtherCommit());
	}

	/**
	 * Adds listeners to getView(), so the view must already exist when this is called.
	 */
	public void bindListeners(RepositoryNode repoNode, CaretTracker caretTracker, WaitCursorManager waitCursorManager) {
		installContextListener(repoNode);
		AcceleratorTable table = model.getTable();
		repoNode.addContextListener(new ContextChangedHandler(this));
		table.addSelectionListener(new RowSelectionTracker(this));
		getView().addCaretListener(caretTracker.createListener());
		getView().forEachLine(waitCursorManager);
	}

	public UiAction createNextAction() {
		// Uses a step of 1; createPreviousAction uses -1.
		return new NextCommentAction(this, 1);
	}

	public UiAction createPreviousAction() {
		return new NextCommentAction(this, -1);
	}

	private void installContextListener(RepositoryNode repoNode) {
		ActionContextListener selectionListener2 = new ActionEnabler(this, repoNode);
		repoNode.addContextListener(selectionListener2);
		// Runs the new listener once right away, so the enabled state matches the node's current
		// busy flag before any context change arrives.
		selectionListener2.contextChanged();
	}

	/**
	 * Returns the row i places from the selected one, or null for an empty table or a target past
	 * either end.
	 */
	@Nullable
	private CommitContext findNeighbour(int i) {
		AcceleratorTable table = model.getTable();
		List<CommitContext> entries = table.getRows();

		if (entries.isEmpty()) {
			return null;
		}

		int index = entries.indexOf(table.getSelectedRow());
		// A selection must exist here; findNeighbour is reached only with a selected entry or with
		// an empty table, which returns null above.
		Assertions.check(index >= 0);

		int neighbourIndex = index + i;

		// E.g. with five rows and the selection at 4, i = 1 gives 5, which is above size-1 = 4, so
		// the result is null; i = -1 gives row 3.
		if (MathUtil.inRange(0L, neighbourIndex, entries.size() - 1)) {
			return entries.get(neighbourIndex);
		}

		return null;
	}

	/**
	 * These three overrides cast the base class's Object keys to ChangeEntry3; any other key type
	 * throws ClassCastException.
	 */
	@Override
	@NotNull
	protected RevisionFileLoader loadContentSource(@NotNull Object entry) {
		RevisionFileLoader loader = this.createLoader((ChangeEntry3) entry);

		return loader;
	}

	@Override
	protected String labelFor(Object entry) {
		return this.describeEntry((ChangeEntry3) entry);
	}

	@Override
	protected boolean isSameKey(@NotNull Object entry, @NotNull Object entry2) {
		return this.isSameItem((ChangeEntry3) entry, (ChangeEntry3) entry2);
	}
}
