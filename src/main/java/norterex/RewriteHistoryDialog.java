package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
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

	/**
	 * Formats a TextSource2 as its shortened hash; any other argument fails the cast.
	 */
	static final Stringifier ID_TEXT = given -> ShortSha.shortenSource((TextSource2) given);

	/**
	 * May be null; it is passed both to the message splitter and to the default commit node.
	 */
	final AppRegistry templateSource;
	private final RangeLookup settings;
	private final PageSource messageStore;
	/**
	 * Rows in display order, the reverse of the incoming entries; the dialog's actions and getLog
	 * all work on this list.
	 */
	final ObservableItemList todoList;

	/**
	 * Groups whose normalized subject is shared with at least one other group; used to colour
	 * cells.
	 */
	private final Set squashMarked = new HashSet<CommitGroup>();

	public RewriteHistoryDialog(@NotNull List commits,
			   @Nullable AppRegistry owner10,
			   @NotNull RangeLookup settings,
			   @NotNull PageSource messageStore,
			   @NotNull DialogParent parent) {

		super(2160,
				"Rewrite History",
				"You may reorder or squash commits according to your needs.",
				Icons.rebase(),
				parent);

		this.templateSource = owner10;
		this.settings = settings;
		this.messageStore = messageStore;

		this.todoList = new ObservableItemList();

		// Each entry with the pick flag starts a new group; an entry without it is merged into
		// the most recently added group, keeping that group's message. A first entry without the
		// flag starts its own group because there is nothing to merge into.
		for (FixupCommand logEntry : (List<FixupCommand>) commits) {
			CommitGroup todo = new CommitGroup(logEntry);

			if (logEntry.pick)
				todoList.add(todo);
			else if (todoList.isEmpty())
				todoList.add(todo);
			else {
				// Successive entries without the pick flag nest: A picked, then B and D unpicked,
				// gives a group of (group of A and B) and D.
				CommitGroup head = (CommitGroup) todoList.remove(todoList.size() - 1);
				todoList.add(new CommitGroup(Arrays.asList(head, todo), head.getKey()));
			}
		}
		// Example: entries A (pick), B (no pick), C (pick) fold to [A+B, C] under A's key, and
		// this reversal shows [C, A+B].
		Collections.reverse(todoList);

		// A null table computes the marks without a redraw, because no table exists yet.
		refreshSquashMarks(null);

		setTitle(RebaseTexts.rebaseName());
		affirmativeAction().setName("Rebase");
		// Same settings key as the column layout bound in createContent.
		setSettings("rebase.interactive", 600, settings);
	}

	@NotNull
    @Override
	protected Control createContent(@NotNull Composite parent) {
		Composite content = WidgetFactory.createOutlinedComposite(parent);

		final AcceleratorTable table = new AcceleratorTable(false, content);
		// Rows in squashMarked get the autosquashable colour; all other rows get null.
		table.setCellHandler((CellColorProvider) todo -> squashMarked.contains(todo) ?
				Themes.autosquashable : null);

		table.addColumn(new MessageColumn(this, "Message"));
		table.addColumn(new IdColumn(this, "IDs"));
		table.setPreferredSize(3, 500);
		table.bindColumnLayout(settings.getSettings("rebase.interactive"));
		table.applyAction(new ContentProviderAdapter(this, true), true);
		table.setRows(todoList);
		table.packColumns();

		final ItemsTableBinding controlProvider = new ItemsTableBinding(table);
		controlProvider.setItems(todoList);

		// One selection model is shared by every row action, so they all act on the same selected
		// rows.
		final RowSelectionModel selectionAccess = RowSelectionModel.forView(controlProvider);

		final MoveUpCommand moveUpAction = new MoveUpCommand(todoList, selectionAccess, table);
		final MoveDownCommand moveDownAction = new MoveDownCommand(todoList, selectionAccess, table);

		// Edit, squash and remove are built by helpers that also name them, bind a key and
		// register them; move up and move down are constructed directly.
		final UiAction editAction = createEditAction(selectionAccess, table);
		final UiAction squashAction = createSquashAction(selectionAccess, table);
		final UiAction selectAction = createSelectAction(selectionAccess, table);

		table.registerAction(editAction);

		table.registerAction(squashAction);
		table.registerAction(moveUpAction);
		table.registerAction(moveDownAction);
		table.registerAction(selectAction);

		// Row activation runs the edit action.
		table.addActivationHandler(editAction);
		table.fitFirstColumn();

		// The row menu is built from the same action instances as the buttons.
		table.setCellStyler(new CommitMenuLayout(this, editAction, squashAction, moveUpAction, moveDownAction, selectAction));
		table.setLinkHandler(new UrlMenuProvider());

		final CommitDropHandler drawHelper = new CommitDropHandler(table, todoList, getOwner());
		// The same handler is the drag source (moves only) and the drop target, so rows are
		// reordered or squashed by drag and drop within the table.
		TableDragSupport.install(table, 2, drawHelper);
		TableDropPositioner.attach(table, drawHelper);

		final Button edit = ActionWidgets.createButton(editAction, content);
		final Button squash = ActionWidgets.createButton(squashAction, content);

		final Button moveUp = ActionWidgets.createButton(moveUpAction, content);
		final Button moveDown = ActionWidgets.createButton(moveDownAction, content);

		final Button select = ActionWidgets.createButton(selectAction, content);
		// Auto-squash is a menu button that is built separately, not an action.
		final Button autoSquash = createAutoSquashButton(content, table);

		final MnemonicAssigner buttonMinimizer = MnemonicAssigner.create();
		buttonMinimizer.addButton(edit);
		buttonMinimizer.addButton(squash);
		buttonMinimizer.addButton(autoSquash);
		buttonMinimizer.addButton(moveUp);
		buttonMinimizer.addButton(moveDown);
		buttonMinimizer.addButton(select);

		// Mnemonics are assigned only after every button has been added, so none of them clash.
		buttonMinimizer.assign();

		// Three columns: a growing one for the table, a gap, and a scaled one for the buttons.
		final GridLayoutHelper parenter = GridLayoutHelper.createGrid(content);
		parenter.addColumnGrow();
		parenter.addColumnGap();
		parenter.addColumnScaled();

		// Buttons go in column 2; fixed gaps keep pairs together, while scaled gaps separate the
		// groups.
		parenter.place(edit, parenter.addRowFixed(), 2);
		parenter.addRowFixedGap();
		parenter.place(squash, parenter.addRowFixed(), 2);
		parenter.addRowScaledGap();

		parenter.place(moveUp, parenter.addRowFixed(), 2);
		parenter.addRowFixedGap();
		parenter.place(moveDown, parenter.addRowFixed(), 2);
		parenter.addRowScaledGap();

		parenter.place(select, parenter.addRowFixed(), 2);
		parenter.addRowScaledGap();
		parenter.place(autoSquash, parenter.addRowFixed(), 2);
		parenter.addRowScaledGap();
		// The table spans every row, including a last growing one, beside the button stack.
		parenter.placeSpan(table.getControl(), 0, 0, parenter.addRowGrow() + 1, 1);

		return content;
	}

	@NotNull
	public List getLog() {
		// Copies first, so reversing back to the incoming order leaves the displayed list
		// untouched.
		ArrayList modified = new ArrayList(todoList);
		Collections.reverse(modified);
		return modified;
	}

	private UiAction createEditAction(final RowSelectionModel selectionAccess, 
                                final AcceleratorTable table) {
		RowSelectionFilter action = new EditRowMessageAction(this, selectionAccess, table);

		action.setName(ActionLabels.format("Edit"));
		// F2
		action.setKeystroke(Accelerator.of(0, SWT.F2));
		// The helpers register each action after its name and key are set.
		action.register();

		return action;
	}

	private UiAction createSquashAction(final RowSelectionModel selectionAccess, final AcceleratorTable table) {
		RowSelectionFilter action = new RewriteSquashAction(this, selectionAccess, table);

		action.setName(ActionLabels.format("Squash"));
		action.setKeystroke(Accelerator.of(KeyModifiers.PRIMARY, 'J'));
		action.register();

		return action;
	}

	private Button createAutoSquashButton(Composite parent, AcceleratorTable table) {
		MenuButton button = new MenuButton("Auto-Squash");

		MenuBuilder actions = new MenuBuilder(false, parent.getShell());
		// Both menu entries receive this dialog and the table they act on.
		actions.add(createNeighboringAction(table));
		actions.add(createFirstCommitAction(table));
		button.setMenu(actions.getMenu());

		return button.createButton(parent);
	}

	private UiAction createNeighboringAction(final AcceleratorTable table) {
		return new GroupCommitsBySubjectItem(this, "Neighboring Commits", table);
	}

	private UiAction createFirstCommitAction(final AcceleratorTable table) {
		return new GroupSameSubjectTask(this, "To 1st Commit", table);
	}

	void selectAutoSquashable(List autoSquashable, final AcceleratorTable table) {
		// An empty result shows an information message instead of changing the selection.
		if (autoSquashable.isEmpty()) {
			MessageDialog.showInfo(getTitle(), "No automatic squashable commits found.",
					"Auto-Squash searches for commits with identical messages and amend-commits them.",
					false, getOwner())
					.show(OptionHandler.DUMMY);
		} else {
			table.updateSelection(autoSquashable, autoSquashable);
		}
	}

	private UiAction createSelectAction(final RowSelectionModel selectionAccess, final AcceleratorTable table) {
		RowSelectionFilter action = new RemoveCommitAction(this, selectionAccess, table);

		action.setName(ActionLabels.format(DialogStrings.getRemoveLabel()));
		// Bound to the Delete key with no modifier.
		action.setKeystroke(Accelerator.of(0, KeyModifiers.DELETE_KEY));
		action.register();

		return action;
	}

	@NotNull
    EditRebaseMessageDialog createMessageDialog(String iconId,
                                                        String title,
                                                        String message,
                                                        String defaultMessage) {

		// Each call builds a new message node from the store and the templates, with the dialog's
		// owner as parent.
		TextOption model = CommitSupport.createDefaultCommitNode(
				"New Message", null, messageStore, templateSource, null, getOwner());

		EditRebaseMessageDialog field;
		field = new EditRebaseMessageDialog(iconId, model,
				title, message, defaultMessage, settings, getOwner());

		return field;
	}

	/**
	 * Groups the rows by normalized key subject and marks every group in a bucket of two or more.
	 * For example, keys normalizing to s1, s2, s1 mark both s1 groups but not the s2 group.
	 */
	final void refreshSquashMarks(@Nullable final AcceleratorTable table) {
		final Map<String, List<CommitGroup>> commitsById = new HashMap<>();
		for (CommitGroup todoJob : (Iterable<CommitGroup>) todoList) {
			commitsById.computeIfAbsent(CommitSelections.normalizeSubject(todoJob.getKey()), s -> new ArrayList<CommitGroup>()).add(todoJob);
		}

		final Set autoSquashes = new HashSet();
		for (Map.Entry<String, List<CommitGroup>> entries : commitsById.entrySet()) {
			List todoJobs = entries.getValue();
			if (todoJobs.size() > 1)
				autoSquashes.addAll(todoJobs);
		}

		// Unchanged marks skip both the replacement and the redraw.
		if (squashMarked.equals(autoSquashes))
			return;

		CollectionUtils.replaceAllReturningEquality(squashMarked, autoSquashes);
		// When called from the constructor no table exists yet, so only the set is updated.
		if (table == null)
			return;

		table.redraw();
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
