package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rearranges the commits and allows to squash them
 * until the real rebase is started.
 */
final class RewriteHistoryDialog extends OptionDialog {

	static final TextFunction ID_TEXT = given -> CommitIdFormat.toText((TextSource2) given);

	final RepositoryContext owner10;
	private final LayoutSettings settings;
	private final MessageHistory messageStore;
	final ComparatorList todoList;

	private final Set squashMarked = new HashSet<CommitGroup>();

	public RewriteHistoryDialog(@NotNull List commits,
			   @Nullable RepositoryContext owner10,
			   @NotNull LayoutSettings settings,
			   @NotNull MessageHistory messageStore,
			   @NotNull WindowOwner parent) {

		super(2160,
				"Rewrite History",
				"You may reorder or squash commits according to your needs.",
				Icons.rebase(),
				parent);

		this.owner10 = owner10;
		this.settings = settings;
		this.messageStore = messageStore;

		this.todoList = new ComparatorList();

		// Each entry with the fixup flag starts a new group; an entry without it is merged into
		// the most recently added group, keeping that group's message. A first entry without the
		// flag starts its own group because there is nothing to merge into.
		for (RebaseLogEntry logEntry : (List<RebaseLogEntry>) commits) {
			CommitGroup todo = new CommitGroup(logEntry);

			if (logEntry.fixup)
				todoList.add(todo);
			else if (todoList.isEmpty())
				todoList.add(todo);
			else {
				CommitGroup head = (CommitGroup) todoList.remove(todoList.size() - 1);
				todoList.add(new CommitGroup(Arrays.asList(head, todo), head.getMessage()));
			}
		}
		// Groups are built in the order of the incoming list and then reversed for display; getLog
		// reverses them back, so both methods must stay in step.
		Collections.reverse(todoList);

		// Passing null computes the initial highlight set without refreshing a table, which does
		// not exist yet.
		refreshSquashMarks(null);

		setHelpId(HelpIds.rebase());
		getOkAction().setName("Rebase");
		restoreSize("rebase.interactive", 600, settings);
	}

	@NotNull
    @Override
	protected Control createContent(@NotNull Composite parent) {
		Composite content = WidgetFactory.createOutlinedComposite(parent);

		final AcceleratorTable table = new AcceleratorTable(false, content);
		// Rows whose normalized message is shared with another row get the auto-squash color; the
		// set is kept current by refreshSquashMarks.
		table.setRowColorProvider((RowColorProvider) todo -> squashMarked.contains(todo) ?
				Themes.autosquashable : null);

		table.addColumn(new MessageColumn(this, "Message"));
		table.addColumn(new IdColumn(this, "IDs"));
		table.setPreferredSize(3, 500);
		table.restoreState(settings.getTableState("rebase.interactive"));
		ClipboardSupport.install(table, new CopyFormatter(this, true), true);
		table.setInput(todoList);
		table.packColumns();

		final TableItemProvider controlProvider = new TableItemProvider(table);
		controlProvider.setItems(todoList);

		final SelectionAccess selectionAccess = SelectionAccess.create(controlProvider);

		final MoveUpAction moveUpAction = new MoveUpAction(todoList, selectionAccess, table);
		final MoveDownAction moveDownAction = new MoveDownAction(todoList, selectionAccess, table);

		final UiAction editAction = createEditAction(selectionAccess, table);
		final UiAction squashAction = createSquashAction(selectionAccess, table);
		final UiAction selectAction = createSelectAction(selectionAccess, table);

		table.registerAction(editAction);

		table.registerAction(squashAction);
		table.registerAction(moveUpAction);
		table.registerAction(moveDownAction);
		table.registerAction(selectAction);

		table.addActivationHandler(editAction);
		table.installKeyBindings();

		table.addSelectionListener(new ActionStateUpdater(this, editAction, squashAction, moveUpAction, moveDownAction, selectAction));
		table.setMenuProvider(new UrlMenuProvider());

		final SquashLineRenderer drawHelper = new SquashLineRenderer(table, todoList, getOwner());
		// The same renderer both paints column 2 and measures row heights, so squash lines and row
		// sizes stay consistent.
		ColumnPainterSupport.install(table, 2, drawHelper);
		RowMeasureSupport.install(table, drawHelper);

		final Button edit = ButtonFactory.create(editAction, content);
		final Button squash = ButtonFactory.create(squashAction, content);

		final Button moveUp = ButtonFactory.create(moveUpAction, content);
		final Button moveDown = ButtonFactory.create(moveDownAction, content);

		final Button select = ButtonFactory.create(selectAction, content);
		final Button autoSquash = createAutoSquashButton(content, table);

		final ButtonSizer buttonMinimizer = ButtonSizer.create();
		buttonMinimizer.add(edit);
		buttonMinimizer.add(squash);
		buttonMinimizer.add(autoSquash);
		buttonMinimizer.add(moveUp);
		buttonMinimizer.add(moveDown);
		buttonMinimizer.add(select);

		// Sizing is applied only after every button has been added, so all of them get a common
		// size.
		buttonMinimizer.apply();

		final GridPlacer parenter = GridPlacer.create(content);
		parenter.setNoMargins();
		parenter.setNoSpacing();
		parenter.startColumn();

		parenter.add(edit, parenter.getColumn(), 2);
		parenter.addSmallGap();
		parenter.add(squash, parenter.getColumn(), 2);
		parenter.addGap();

		parenter.add(moveUp, parenter.getColumn(), 2);
		parenter.addSmallGap();
		parenter.add(moveDown, parenter.getColumn(), 2);
		parenter.addGap();

		parenter.add(select, parenter.getColumn(), 2);
		parenter.addGap();
		parenter.add(autoSquash, parenter.getColumn(), 2);
		parenter.addGap();
		// The table spans one more column than the button column count, placing it beside the
		// button stack.
		parenter.addCell(table.getControl(), 0, 0, parenter.getColumnCount() + 1, 1);

		return content;
	}

	@NotNull
	public List getLog() {
		ArrayList modified = new ArrayList(todoList);
		Collections.reverse(modified);
		return modified;
	}

	private UiAction createEditAction(final SelectionAccess selectionAccess, 
                                final AcceleratorTable table) {
		SelectionAction action = new EditAction(this, selectionAccess, table);

		action.setName(ActionLabels.format("Edit"));
		// F2
		action.setAccelerator(Accelerator.of(0, 16777227));
		action.update();

		return action;
	}

	private UiAction createSquashAction(final SelectionAccess selectionAccess, final AcceleratorTable table) {
		SelectionAction action = new SquashAction(this, selectionAccess, table);

		action.setName(ActionLabels.format("Squash"));
		action.setAccelerator(Accelerator.of(KeyModifiers.PRIMARY, 74));
		action.update();

		return action;
	}

	private Button createAutoSquashButton(Composite parent, AcceleratorTable table) {
		MenuButton button = new MenuButton("Auto-Squash");

		MenuBuilder actions = new MenuBuilder(false, parent.getShell());
		actions.add(createNeighboringAction(table));
		actions.add(createFirstCommitAction(table));
		button.setMenu(actions.getMenu());

		return button.create(parent);
	}

	private UiAction createNeighboringAction(final AcceleratorTable table) {
		return new SquashNeighborsAction(this, "Neighboring Commits", table);
	}

	private UiAction createFirstCommitAction(final AcceleratorTable table) {
		return new SquashToFirstAction(this, "To 1st Commit", table);
	}

	/**
	 * An empty list shows an explanatory message instead of clearing the current selection.
	 */
	void selectAutoSquashable(List autoSquashable, final AcceleratorTable table) {
		if (autoSquashable.isEmpty()) {
			InfoDialogs.create(getTitle(), "No automatic squashable commits found.",
					"Auto-Squash searches for commits with identical messages and amend-commits them.",
					false, getOwner())
					.open(ResultHandler.DUMMY);
		} else {
			table.setSelection(autoSquashable, autoSquashable);
		}
	}

	private UiAction createSelectAction(final SelectionAccess selectionAccess, final AcceleratorTable table) {
		SelectionAction action = new SelectAction(this, selectionAccess, table);

		action.setName(ActionLabels.format(CommitTexts.getSelectLabel()));
		action.setAccelerator(Accelerator.of(0, KeyCodes.selectKey));
		action.update();

		return action;
	}

	@NotNull
    EditRebaseMessageDialog createMessageDialog(String iconId,
                                                        String title,
                                                        String message,
                                                        String defaultMessage) {

		MessageModel model = MessageModels.create(
				"New Message", null, messageStore, owner10, null, getOwner());

		EditRebaseMessageDialog field;
		field = new EditRebaseMessageDialog(iconId, model,
				title, message, defaultMessage, settings, getOwner());

		return field;
	}

	/**
	 * Marks every group whose normalized message occurs more than once. The table is refreshed
	 * only when the marked set actually changes and a table is given.
	 */
	final void refreshSquashMarks(@Nullable final AcceleratorTable table) {
		final Map<String, List<CommitGroup>> commitsById = new HashMap<>();
		for (CommitGroup todoJob : (Iterable<CommitGroup>) todoList) {
			commitsById.computeIfAbsent(MessageText.normalize(todoJob.getMessage()), s -> new ArrayList<CommitGroup>()).add(todoJob);
		}

		final Set autoSquashes = new HashSet();
		for (Map.Entry<String, List<CommitGroup>> entries : commitsById.entrySet()) {
			List todoJobs = entries.getValue();
			if (todoJobs.size() > 1)
				autoSquashes.addAll(todoJobs);
		}

		// Skips the table refresh when the marks are unchanged.
		if (squashMarked.equals(autoSquashes))
			return;

		CollectionHelper.replaceContent(squashMarked, autoSquashes);
		if (table == null)
			return;

		table.refresh();
	}

	// Entry points for the dialog's actions.
	static EditRebaseMessageDialog messageDialogFor(RewriteHistoryDialog dialog, String iconId, String title,
			String message, String defaultMessage) {
		return dialog.createMessageDialog(iconId, title, message, defaultMessage);
	}

	static void showAutoSquashable(RewriteHistoryDialog dialog, List autoSquashable, AcceleratorTable table) {
		dialog.selectAutoSquashable(autoSquashable, table);
	}

}
