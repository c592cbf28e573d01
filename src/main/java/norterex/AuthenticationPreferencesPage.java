/*
 * Builds the Authentication preferences page: a description, the SSH client choice, and a
 * credentials table with Remove, Remove All, Show Password and dictionary buttons plus a
 * master-password checkbox. createControl creates every widget that setup, loadFrom and saveTo
 * use, so it must run first. loadFrom copies two Preferences values into the widgets and saveTo
 * writes them back, while the table rows come from the entry registry through refresh.
 */
package norterex;

import com.miratra.norterex.Preferences;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class AuthenticationPreferencesPage implements PageFactory {

	/**
	 * Handed to the entry registry on each refresh to pick which entries the table lists.
	 */
	private final PathPrefixMap pathMap = PathPrefixMap.withTilde();
	private final SshClientPanel clientPanel = new SshClientPanel();
	final EntryRegistry entryRegistry;
	private final EncryptedDictionary dictionary;
	final DialogParent parent;
	private Button removeButton;
	private Button removeAllButton;
	private Button showPasswordButton;
	private Button dictionaryButton;
	/**
	 * Set in createCredentialsTable, which must run before refresh dereferences it.
	 */
	private AcceleratorTable table;
	private CheckboxField askForMasterPasswordOnStartup;

	public AuthenticationPreferencesPage(EntryRegistry entryRegistry, EncryptedDictionary dictionary, DialogParent parent) {
		this.entryRegistry = entryRegistry;
		this.dictionary = dictionary;
		this.parent = parent;
	}

	@Override
	public String getTitle() {
		return "Authentication";
	}

	/**
	 * The outer grid has one growing column and five rows: description, gap, SSH client panel,
	 * gap, credentials. Only the last row is scaled, so extra height goes to the credentials
	 * table. The description wraps at 500 times the DPI factor, e.g. 1000 at a factor of 2.
	 */
	@Override
	@NotNull
	public Control createControl(@NotNull Composite composite) {
		if (composite == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			Composite content = WidgetFactory.createOutlinedComposite(composite);
			GridLayoutHelper clientGrid = this.clientPanel.createPanel(content);
			GridLayoutHelper credentialsGrid = this.createCredentialsTable(content);
			GridLayoutHelper grid = GridLayoutHelper.createGrid(content);
			grid.addColumnGrow();
			grid.addRowFixed();
			grid.addSectionGapRow();
			grid.addRowFixed();
			grid.addSectionGapRow();
			grid.addRowScaled();
			grid.place(TextControls.createWrappedLabel(SshClientTexts.getDescription(), UiThread.getEventQueue().getDefaultFont(), 500 * DpiUtil.getDpiFactor(content), content), 0, 0);
			grid.placeGrid(clientGrid, 2, 0);
			grid.placeGrid(credentialsGrid, 4, 0);
			if (content != null) {
				return content;
			} else {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
		}
	}

	/**
	 * Needs createControl to have run, since askForMasterPasswordOnStartup is dereferenced here.
	 */
	@Override
	public void setup(@NotNull MnemonicAssigner assigner) {
		if (assigner == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			this.clientPanel.save(assigner);
			assigner.addButton(this.removeButton);
			assigner.addButton(this.removeAllButton);
			assigner.addButton(this.dictionaryButton);
			assigner.addButton(this.showPasswordButton);
			this.askForMasterPasswordOnStartup.applyStyle(assigner);
		}
	}

	/**
	 * The client panel's selection is set from the useOwnSshClient flag of the SSH settings, and
	 * saveTo writes the panel's state back to that same flag.
	 */
	public void loadFrom(Preferences preferences) {
		this.clientPanel.select(preferences.getSshSettings().getUseOwnSshClient());
		this.askForMasterPasswordOnStartup.setChecked(preferences.isAskForMasterPasswordOnStartup());
	}

	public void saveTo(Preferences preferences) {
		preferences.getSshSettings().setUseOwnSshClient(this.clientPanel.isBuiltIn());
		preferences.setAskForMasterPasswordOnStartup(this.askForMasterPasswordOnStartup.isChecked());
	}

	/**
	 * The grid has eight columns, indexes 0 to 7: scaled, margin, scaled, margin, growing, scaled,
	 * margin, scaled. Remove and Remove All go in columns 0 and 2, and Show Password and the
	 * dictionary button in 5 and 7, so the growing column 4 pushes the last two to the right edge.
	 * The label, table and checkbox span all eight.
	 */
	private GridLayoutHelper createCredentialsTable(Composite composite) {
		this.table = new AcceleratorTable(true, composite);
		String repositoryName = "Repository";
		String detailsName = "Details";
		this.table.addColumn(new CredentialNameColumn(this, repositoryName));
		this.table.addColumn(new TitleFormatter(this, detailsName));
		this.table.scrollTo(new Point(200, 100));
		// Rows are ordered by the repository column first, then by the details column.
		this.table.sortBy(new SortOrderSpec[]{new SortOrderSpec(repositoryName, false), new SortOrderSpec(detailsName, false)});
		// Loads the first rows; it must come after the table is assigned, because refresh writes
		// into this.table.
		this.refresh();
		RowSelectionModel selection = RowSelectionModel.forTable(this.table);
		UiAction removeAction = this.createRemoveAction(selection);
		this.removeButton = ActionWidgets.createButton(removeAction, composite);
		this.removeAllButton = ActionWidgets.createButton(this.createRemoveAllAction(), composite);
		this.showPasswordButton = ActionWidgets.createButton(this.createShowPasswordAction(selection, this.table), composite);
		this.dictionaryButton = ActionWidgets.createButton(this.dictionary.createDictionary(this.parent), composite);
		// Besides being bound to its button, the Remove action is registered on the table itself.
		this.table.registerAction(removeAction);
		this.askForMasterPasswordOnStartup = new CheckboxField("Ask for master password on startup", composite);
		GridLayoutHelper grid = new GridLayoutHelper(composite);
		grid.addColumnScaled();
		grid.addColumnMargin();
		grid.addColumnScaled();
		grid.addColumnMargin();
		grid.addColumnGrow();
		grid.addColumnScaled();
		grid.addColumnMargin();
		grid.addColumnScaled();
		grid.placeFull(LabelFactory.createLabel("Known credentials", composite), grid.addRowFixed(), 0, 1, 8, false, true, false, false);
		grid.addColumnFixed();
		grid.placeSpan(this.table.getControl(), grid.addRowScaled(), 0, 1, 8);
		grid.addColumnFixed();
		grid.place(this.removeButton, grid.addRowFixed(), 0);
		grid.place(this.removeAllButton, grid.lastRowIndex(), 2);
		grid.place(this.showPasswordButton, grid.lastRowIndex(), 5);
		grid.place(this.dictionaryButton, grid.lastRowIndex(), 7);
		grid.addSectionGapRow();
		grid.placeEntrySpan(this.askForMasterPasswordOnStartup, grid.addRowFixed(), 0, 1, 8);
		return grid;
	}

	/**
	 * Built over the table's row selection and bound to the Delete key.
	 */
	private UiAction createRemoveAction(RowSelectionModel selection) {
		RowSelectionFilter action = new CredentialSetHandler(this, selection);
		action.setName("Remove");
		action.setKeystroke(Accelerator.of(0, KeyModifiers.DELETE_KEY));
		action.register();
		return action;
	}

	private UiAction createRemoveAllAction() {
		String removeAll = "Remove All";
		UiAction removeAllAction = new RemoveAllAction(this);
		removeAllAction.setName(DialogStrings.appendEllipsis("Remove All"));
		return removeAllAction;
	}

	/**
	 * A new password-store UI bound to the dialog parent is made on each call and handed to the
	 * handler together with the selection and the table.
	 */
	private UiAction createShowPasswordAction(RowSelectionModel selection, AcceleratorTable table) {
		PasswordStoreUi passwordStore = PasswordStoreUi.newInstance(this.parent);
		RowSelectionFilter action = new PullRequestFetchHandler(this, selection, table, passwordStore);
		action.setName(DialogStrings.appendEllipsis("Show Password"));
		action.register();
		return action;
	}

	/**
	 * Replaces the table rows with the entries the registry now returns for pathMap.
	 */
	final void refresh() {
		this.table.setRows(this.entryRegistry.findEntriesFor(this.pathMap));
	}
}
