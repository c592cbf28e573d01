/*
 * Dialog that lists users in a table sorted by name, with a CSV import button, and both takes in
 * and hands back a UserDirectory. Any directory must be set through setAliasFilter before the
 * content is built, because createContent copies its users into the table; without one the table
 * starts empty. On dispose with reason 2 the panel stores a new directory of the table's users
 * sorted by email, and with any other reason it stores null. getAliasFilter then returns that
 * result to the caller.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class UserListPanel extends ValidatedDialog implements TreeNodeModel<User> {
	private final DialogParent dialogParent;
	private ItemsTableBinding userTable;
	private RepositoryNode3 tableController;
	private UserDirectory aliasFilter;

	public UserListPanel(@NotNull final String title, @NotNull final String name, @NotNull final DialogParent parent) {
		super(
			268437616,
			name,
			"Users can have aliases which are used in comment texts and they have optional contact details.",
			parent
		);
		this.dialogParent = parent;
		this.setTitle(title);
	}

	@Override
	public ObservableItemList getList() {
		return this.userTable.getItems();
	}

	public void select(final ActionBarBuilder actionBar, final User user, final ObjectConsumer consumer) {
		// Each call builds a new editor over the table's list and passes the consumer on to
		// receive the result.
		new UserEditor(DialogStrings.getAddTitle(), "Add User", this.dialogParent).setItems(this.getList(), consumer);
	}

	public void runOnClick(final User user, final ActionBarBuilder actionBar, final Runnable processResult) {
		// The edited user goes to setItemsExcept apart from the list, and processResult runs with
		// the result.
		new UserEditor(DialogStrings.getEditTitle(), "Edit User", this.dialogParent).setItemsExcept(user, this.getList(), processResult);
	}

	@NotNull
	@Override
	protected Control createContent(@NotNull final Composite parent) {
		final Composite content = WidgetFactory.createOutlinedComposite(parent);
		final AcceleratorTable table = new AcceleratorTable(true, content);
		table.addColumn(new UserNameColumn());
		table.addColumn(new EmailColumn());
		table.addColumn(new AliasesColumn());
		table.setPreferredSize(new Point(500, 300));
		table.sortBy(new SortOrderSpec[] {
			new SortOrderSpec("Name", false)
		});
		table.build();
		final Control control = table.getControl();

		this.userTable = new ItemsTableBinding(table);
		this.userTable.setItems(new ObservableItemList());
		this.tableController = new RepositoryNode3(this.userTable, this);

		final UserDirectory filter = this.aliasFilter;
		if (filter != null) {
			this.userTable.getItems().addAll(filter.getUsers());
		}
		final Control buttons = this.tableController.buildButtons(Collections.singletonList(new ImportCsvAction(this.userTable, this.dialogParent)), content);
		ActionBarBuilder.alignControls(control, buttons);
		return content;
	}

	@Override
	protected void dispose(final int reason) {
		if (reason == 2) {
			final List<User> users = new ArrayList<>();
			// Emails are compared null-aware, and the sorted copy is cast back to User one item at
			// a time.
			for (final Object user : CollectionUtils.sortedCopy(this.userTable.getItems(), (first, second) -> Comparisons.compareNullable(((User) first).getEmail(), ((User) second).getEmail()))) {
				users.add((User) user);
			}
			this.aliasFilter = UserDirectory.of(users);
		} else {
			this.aliasFilter = null;
		}
		super.dispose(reason);
	}

	@Nullable
	public UserDirectory getAliasFilter() {
		return this.aliasFilter;
	}

	public void setAliasFilter(@Nullable final UserDirectory aliasFilter) {
		this.aliasFilter = aliasFilter;
	}
}
