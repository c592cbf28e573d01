package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog that picks the revision to update the working tree to, and whether possible local
 * changes are thrown away.
 */
final class UpdateToCommitDialog extends AbstractLogView {
	private CheckboxField throwAwayCheckbox;
	private TextSource2 selectedSource;
	private boolean optionChecked;

	public UpdateToCommitDialog(ChangesNode node, LogContext logContext, @NotNull WindowStateProvider windowState, @NotNull DialogParent parent) {
		super(LogSource.of(node), "Update to commit", "Decide whether to throw away possible local changes.", MercurialSupport.checkout(), logContext, null, parent);
		setSettings("hg.update", 700, windowState);
		setTitle(UpdateLabels.getUpdateText());
		affirmativeAction().setName(UpdateLabels.getUpdateLabel());
		// Starts with no selection, so the single-selection rule blocks confirming until a revision
		// is picked.
		getController().clearTable();
	}

	@Override
	protected void initController(LogPanel2 controller) throws ValidationException2 {
		controller.requireSingleSelection("Select exactly one revision to update to.");
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {
		Composite content = WidgetFactory.createOutlinedComposite(parent);
		Composite table = createControl(content);
		this.throwAwayCheckbox = new CheckboxField("Throw away local changes", content);
		this.throwAwayCheckbox.applyStyle(layout);
		// Must run after createControl, which is what sets up the controller being configured.
		attachModel(layout);

		GridLayoutHelper h = GridLayoutHelper.createGrid(content);
		h.addColumnGrow();
		h.place(table, h.addRowFixed(), 0);
		h.placeEntry(this.throwAwayCheckbox, h.addRowFixed(), 0);
		return content;
	}

	@Override
	protected void onAffirmation() {
		// Both values are read before the dialog closes, because callers use them after the
		// widgets are gone.
		this.selectedSource = Assertions.checkNotNull(getController().getSingleEntry()).getKey();
		this.optionChecked = this.throwAwayCheckbox.isChecked();
		super.onAffirmation();
	}

	/**
	 * The revision chosen when the dialog was confirmed.
	 */
	@NotNull
	public TextSource2 getSelectedSource() {
		return Assertions.checkNotNull(this.selectedSource);
	}

	/**
	 * Whether local changes are thrown away by the update.
	 */
	public boolean isOptionChecked() {
		return this.optionChecked;
	}
}
