/*
 * Dialog for choosing one remote from a non-empty collection, shown in a RemoteCombo sorted with
 * DescriptionComparator.BY_NAME. createContent preselects the first sorted entry. onAffirmation
 * replaces that with the combo's selection, which getSelectedRemote returns.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class RemoteSelectionDialog extends OptionDialog {
	private final Collection remotes;
	private ObjectListField remoteCombo;
	private Describable2 selectedRemote;

	public RemoteSelectionDialog(@NotNull Collection remotes, @NotNull String title, @NotNull String message, @NotNull String detail, @NotNull DialogParent parent) {
		super(268437600, message, detail, parent);

		// Must be non-empty, because createContent() reads the first sorted entry.
		Assertions.check(remotes.size() > 0);

		this.remotes = remotes;
		setTitle(title);
	}

	@Override
	@NotNull
	protected final Control createContent(@NotNull Composite parent) {
		Composite controlComposite = WidgetFactory.createOutlinedComposite(parent);
		this.remoteCombo = new RemoteCombo(this, "Remote", controlComposite);
		List list = CollectionUtils.sortedCopy(this.remotes, DescriptionComparator.BY_NAME);
		// The combo shows the sorted list, so the preselected first entry is also the first item
		// shown.
		this.remoteCombo.setItems(list);
		// Preselecting the first sorted remote means getSelectedRemote() has a value even before
		// onAffirmation() runs.
		this.selectedRemote = (Describable2)list.get(0);
		this.remoteCombo.select(this.selectedRemote);
		GridLayoutHelper gridLayoutHelper = GridLayoutHelper.createGrid(controlComposite);
		gridLayoutHelper.addColumnScaled();
		gridLayoutHelper.addColumnPadding();
		gridLayoutHelper.addColumnGrow();
		gridLayoutHelper.addRowFixed();
		// The single fixed row holds the combo widget at row 0, column 0.
		gridLayoutHelper.placeItem(this.remoteCombo.getWidget(), 0, 0);

		if (controlComposite == null) throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		return controlComposite;
	}

	@Override
	protected final void onAffirmation() {
		// If the combo reports no selection, selectedRemote becomes null and getSelectedRemote
		// then throws.
		this.selectedRemote = (Describable2)this.remoteCombo.getSelectedItem();
		super.onAffirmation();
	}

	@NotNull
	public final Describable2 getSelectedRemote() {
		Describable2 remote = this.selectedRemote;
		if (remote == null)
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));

		return remote;
	}
}
