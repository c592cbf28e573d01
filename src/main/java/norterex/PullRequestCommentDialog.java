package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog asking for a comment on a pull request operation.
 */
public final class PullRequestCommentDialog extends OptionDialog {

	/** input field for the comment */
	private TextAreaField		commentField;
	/** comment entered when the dialog was confirmed */
	private String						comment;

	/**
	 * Sets the dialog parameters and configures the options.
	 * 
	 * @param title
	 *            dialog title
	 * @param heading
	 *            one line description of the upcoming operation
	 * @param message
	 *            more verbose description
	 * @param label
	 *            describes the operation that is confirmed
	 * @param settings
	 *            stores the persisted state of this dialog
	 * @param settingsKey
	 *            unique identifier to store the persisted state of this dialog
	 * @param parent
	 *            owning window
	 */
	public PullRequestCommentDialog(String title, String heading, String message, String label,
			@NotNull WindowStateProvider settings, String settingsKey, @NotNull DialogParent parent) {
		super(268437616, heading, message, parent);
		setTitle(title);
		affirmativeAction().setName(label);
		// The settings key and the 400 passed here tie the persisted dialog state to this key, so
		// each operation keeps its own.
		setSettings(settingsKey, 400, settings);
	}

	@NotNull
	@Override
	protected Control createContent(@NotNull Composite parent) {
		final Composite composite1 = WidgetFactory.createOutlinedComposite(parent);
		commentField = new TextAreaField("Comment", true, composite1);
		// The field starts with the comment, which is only set on confirmation, so it is empty
		// at first.
		commentField.setValue(comment);

		final GridLayoutHelper layout = GridLayoutHelper.createGrid(composite1);
		// The grid has no margins or spacing of its own; its one column fills the width, with the
		// label in row 0 and the text in row 2.
		layout.addColumnGrow();
		layout.addRowFixed();
		layout.addRowFixedGap();
		// The height hint of 40 keeps the comment area small while it still fills the available
		// space.
		layout.addRowStretch(40);
		layout.placeWithFlags(commentField.getLabelControl(), 0, 0, true, true, true, false);
		layout.place(commentField.getLayoutControl(), 2, 0);

		return composite1;
	}

	@Override
	protected void onAffirmation() {
		// The text is copied before the superclass handles the confirmation, so the value is still
		// read from the field before the dialog reacts.
		comment = commentField.getTextOrNull();
		super.onAffirmation();
	}

	/**
	 * Provides the comment entered when the dialog was confirmed.
	 * 
	 * @return the optional comment
	 */
	public String getComment() {
		// Returns null when the dialog was never confirmed.
		return comment;
	}
}
