/*
 * Editor panel listing dictionary entries in a name and path table, with buttons from
 * RepositoryNode3 that call back into this class as their TreeNodeModel. createControl must run
 * first, because it creates the table binding and provider that getList, copyWords, setWords and
 * setInput rely on. select opens an add dialog and runOnClick an edit dialog, both working on the
 * table's current item list, while word sets move in and out of the table by copying.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class SpellDictionaryEditor implements TreeNodeModel {

	private final DialogParent owner;

	private ItemsTableBinding table;
	private RepositoryNode3 provider;

	public SpellDictionaryEditor(@NotNull DialogParent owner) {
		this.owner = owner;
	}

	@Override
	public ObservableItemList getList() {
		return table.getItems();
	}

	public void addWord(ActionBarBuilder bar, DictionaryEntry item, ObjectConsumer consumer) {
		DictionaryEditor dictionaryEditor = new DictionaryEditor("Add spell checker dictionary", DialogStrings.getAddTitle(), owner);
		// The add dialog gets the live table list rather than a copy, together with the caller's
		// consumer.
		dictionaryEditor.setItems(getList(), consumer);
	}

	public void editWord(DictionaryEntry entry, ActionBarBuilder bar, Runnable runnable) {
		DictionaryEditor dictionaryEditor = new DictionaryEditor("Edit spell checker dictionary", DialogStrings.getEditTitle(), owner);
		// The edit dialog receives the entry being edited apart from the live list, along with the
		// caller's runnable.
		dictionaryEditor.setItemsExcept(entry, getList(), runnable);
	}

	public Set copyWords() {
		// Snapshot copy: later table edits do not change the returned set, and duplicate items
		// collapse into one.
		return new HashSet<>(table.getItems());
	}

	public void setWords(Set words) {
		// Clearing and refilling keeps the same list object that the binding observes instead of
		// replacing it.
		table.getItems().clear();
		table.getItems().addAll(words);
	}

	public Control createControl(Composite parent) {
		Composite composite = WidgetFactory.createOutlinedComposite(parent);
		AcceleratorTable accelerator = new AcceleratorTable(true, composite);

		DictionaryNameColumn nameColumn = new DictionaryNameColumn();
		accelerator.addColumn(nameColumn);

		DictionaryPathColumn pathColumn = new DictionaryPathColumn();
		accelerator.addColumn(pathColumn);

		accelerator.setPreferredSize(new Point(400, 120));
		Control tableControl = accelerator.getControl();

		ItemsTableBinding binding = new ItemsTableBinding(accelerator);
		this.table = binding;
		// Each createControl call starts with a fresh empty list.
		binding.setItems(new ObservableItemList());

		SpellDictionaryEditor model = this;
		RepositoryNode3 provider = new RepositoryNode3(binding, model);
		this.provider = provider;

		// No extra actions are passed, so only the provider's own buttons are built and then
		// aligned beside the table.
		Control content = provider.buildButtons(Collections.emptyList(), composite);
		ActionBarBuilder.alignControls(tableControl, content);

		return composite;
	}

	public void setInput(MnemonicAssigner mnemonics) {
		// Assigns mnemonics to every provider button.
		provider.forEachButton(mnemonics);
	}

	@Override
	public void runOnClick(Object entry, ActionBarBuilder bar, Runnable runnable) {
		editWord((DictionaryEntry) entry, bar, runnable);
	}

	@Override
	public void select(ActionBarBuilder bar, Object item, ObjectConsumer consumer) {
		addWord(bar, (DictionaryEntry) item, consumer);
	}
}
