/*
 * Asks the user to confirm a cherry-pick and adds an "append source SHA" checkbox below the base
 * dialog area. A "Cherry-Pick & Commit" button appears only when allowCherryPickCommit is set. The
 * default button follows the previously saved commit choice. When the dialog closes with either
 * affirmative button, it saves both options into the settings of the owning CherryPicker and
 * passes them to the callback. Button ids 8 and 4 tie createButtons to dispose.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CherryPickConfirmDialog extends AbstractDialog {

	private CheckboxField optionCheckbox;
	final boolean allowCherryPickCommit;

	final CherryPickCallback callback;
	final CherryPicker owner;

	CherryPickConfirmDialog(CherryPicker picker, IconLabel type, String dialogId, String title, String tooltip, DialogParent owner, boolean allowCherryPickCommit, CherryPickCallback pickCallback) {
		super(type, dialogId, title, tooltip, owner);
		this.owner = picker;
		this.allowCherryPickCommit = allowCherryPickCommit;
		this.callback = pickCallback;
	}

	@Override
	protected Control createDialogArea(Composite parent, int initialFocus, MnemonicAssigner mnemonics) {
		Composite p = WidgetFactory.createOutlinedComposite(parent);
		Control main = super.createDialogArea(p, initialFocus, mnemonics);

		optionCheckbox = new CheckboxField(CherryPickTexts.appendSourceShaOption(), p);
		// The checkbox starts from the persisted append-SHA setting, so the last choice is
		// remembered across dialogs.
		optionCheckbox.setChecked(GitCherryPickAction.isAppendShaEnabled(owner.context.getSettings()));
		optionCheckbox.applyStyle(mnemonics);

		// The base dialog content goes in a growing column at row 0, and the checkbox goes in a
		// scaled row below it.
		GridLayoutHelper helper = GridLayoutHelper.createGrid(p);
		helper.addColumnGrow();
		helper.addRowFixed();
		helper.place(main, 0, 0);

		helper.addColumnFixed();
		helper.placeEntry(optionCheckbox, helper.addRowScaled(), 0);

		return p;
	}

	@Override
	@Nullable
	protected Button createButtons(@NotNull ButtonBar parent, @NotNull MnemonicAssigner mnemonics) {
		// Id 8 means cherry-pick and commit, 4 means cherry-pick only, and -1 means cancel;
		// dispose interprets these same ids.
		Button commitButton = allowCherryPickCommit ? createButton("Cherry-Pick & Commit", 8, ButtonRole.AFFIRMATION, parent, mnemonics) : null;
		Button cherryPickButton = createButton(CherryPickTexts.menuName(), 4, ButtonRole.AFFIRMATION, parent, mnemonics);
		createButton(DialogStrings.getCancel(), -1, ButtonRole.CANCEL, parent, null);
		// The returned button is the default: the commit button when it exists and committing was
		// the last saved choice, otherwise the plain cherry-pick button.
		return commitButton != null && GitCherryPickAction.isCommitEnabled(owner.context.getSettings()) ? commitButton : cherryPickButton;
	}

	@Override
	protected void dispose(int id) {
		// The checkbox state is captured before super.dispose(id) runs.
		boolean appendTransferedInfo = optionCheckbox.isChecked();
		super.dispose(id);
		// Cancel (-1) and any other id end here, without saving settings or calling the callback.
		if (id == 8 || id == 4) {
			boolean commit = id == 8;
			// The commit preference is stored only when the commit button was offered, so a dialog
			// without it leaves the saved choice unchanged.
			if (allowCherryPickCommit) {
				GitCherryPickAction.setCommitEnabled(commit, owner.context.getSettings());
			}
			GitCherryPickAction.setAppendShaEnabled(appendTransferedInfo, owner.context.getSettings());
			callback.cherryPick(commit, appendTransferedInfo);
		}
	}
}
