/*
 * A dialog for choosing the target remote when pushing all branches of the current remote, with an
 * optional force-push checkbox and a remove-stale checkbox. Checking either box opens a
 * confirmation dialog, and the box is unchecked again unless option 2 is returned. onAffirmation
 * copies the widget state into plain fields, and the getters return those fields. This means the
 * getters only hold real values after the dialog has been confirmed.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class PushToRemoteDialog extends ValidatedDialog {

	private final List remotes;
	private final boolean allowForcePush;

	private ObjectListField remoteSelector;
	private CheckboxField forcePushCheckbox;
	private CheckboxField removeCheckbox;
	
	private boolean forcePushChecked;
	private boolean removeChecked;
	private RemoteUrlEntry selectedRemote;

	@NotNull
	public static CheckboxField createForcePushCheckbox(Composite parent, DialogParent progressMonitor) {
		final CheckboxField forcePushCheckbox = new CheckboxField(PushTexts.forcePushLabel(), parent);

		forcePushCheckbox.addListener(e -> {
			if (!forcePushCheckbox.isChecked()) {
				return;
			}

			new CheckboxDialog(
					PushTexts.pushToLabel(),
					"Do you really want to reset the target remote branches?",
					"Force-pushing will overwrite branches and their commits in the target remote which will be lost afterwards.",
					"Force-Push", true, null, progressMonitor).show((OptionHandler) option -> {
				// Option 2 keeps the box checked. Any other option value unchecks it.
				if (option == 2) {
					return;
				}

				forcePushCheckbox.setChecked(false);
			});
		});

		return forcePushCheckbox;
	}

	public PushToRemoteDialog(@NotNull NamedItem currentRemote, @NotNull final List remotes, final boolean allowForcePush, @NotNull DialogParent progressMonitor) {
		super(268437600, "Push '" + currentRemote.getDescription() + "' branches to another remote", "All branches of '" + currentRemote.getDescription() + "' " + "(as locally represented by the corresponding remote branches) will be pushed to the target repository.", Icons.getPush(), progressMonitor);

		this.allowForcePush = allowForcePush;

		// At least one target remote is required. PushBranchesAction opens this dialog only after
		// confirming the filtered list is not empty.
		Assertions.check(remotes.size() >= 1);
		this.remotes = remotes;

		setTitle(PushTexts.pushToLabel());
		affirmativeAction().setName(PushTexts.pushTitle());
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {
		Composite composite = WidgetFactory.createOutlinedComposite(parent);
		remoteSelector = RemoteUrlUtil.createChooser(PushTexts.targetRepositoryLabel(), composite);
		remoteSelector.setItems(remotes);

		// Without allowForcePush the checkbox field stays null, so every later use of it first
		// checks for null.
		if (allowForcePush) {
			forcePushCheckbox = createForcePushCheckbox(composite, getOwner());
		}

		removeCheckbox = new CheckboxField(PushTexts.removeStaleBranchesLabel(), composite);
		removeCheckbox.addListener(e -> {
			if (!removeCheckbox.isChecked()) {
				return;
			}

			DialogParent progressMonitor = getOwner();
			new CheckboxDialog(PushTexts.pushToLabel(), "Do you really want to remove target remote branches?", "Removed branches and their commits in the target remote which will be lost afterwards.", "Remove", true, null, progressMonitor).show((OptionHandler) option -> {
				if (option == 2) {
					return;
				}

				removeCheckbox.setChecked(false);
			});
		});

		this.remoteSelector.accept(layout);
		if (forcePushCheckbox != null) {
			this.forcePushCheckbox.applyStyle(layout);
		}
		this.removeCheckbox.applyStyle(layout);

		// layout
		final GridLayoutHelper h = GridLayoutHelper.createGrid(composite);

		// The grid gets a scaled column, a padding column and a growing column. The selector goes
		// in the first row, followed by a section gap and then the checkbox rows starting at
		// column 0.
		h.addColumnScaled();
		h.addColumnPadding();
		h.addColumnGrow();
		h.placeItem(remoteSelector.getWidget(), h.addRowFixed(), 0);
		h.addSectionGapRow();
		if (forcePushCheckbox != null) {
			h.placeEntrySpan(forcePushCheckbox, h.addRowFixed(), 0, 1, 3);
			h.addColumnFixed();
		}
		h.placeEntrySpan(removeCheckbox, h.addRowFixed(), 0, 1, 3);

		return composite;
	}

	@Override
	protected void onAffirmation() {
		selectedRemote = (RemoteUrlEntry)remoteSelector.getSelectedItem();
		// Force push reads as false when the checkbox was never created.
		forcePushChecked = (forcePushCheckbox != null) && forcePushCheckbox.isChecked();
		removeChecked = removeCheckbox.isChecked();

		super.onAffirmation();
	}

	@NotNull
	public RemoteUrlEntry getSelectedRemote() {
		return selectedRemote;
	}

	public boolean isForcePushChecked() {
		return forcePushChecked;
	}

	public boolean isRemoveChecked() {
		return removeChecked;
	}

}
