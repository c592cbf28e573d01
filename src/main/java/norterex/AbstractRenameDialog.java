/*
 * Shows a dialog with one text field, pre-filled with the original name, and a Rename button. The
 * field is registered with this dialog as its checker, so each check passes the field's current
 * text and the original name to the subclass's applyRename, which rejects input by throwing
 * ValidationException2. On confirmation the text is saved so getNewName can return it.
 * createContent must run before checkEditor or onAffirmation, because only createContent assigns
 * nameField.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRenameDialog extends ValidatedDialog implements EditorChecker {

	@NotNull
	private final String originalName;
	/**
	 * Stays null until the user confirms; afterwards it holds whatever getTextOrNull returned,
	 * which may itself be null.
	 */
	private String newName;
	private TextEntryField nameField;

	public final String getNewName() {
		return newName;
	}

	/**
	 * Called from checkEditor with the field's current text; throwing ValidationException2 marks
	 * the input invalid.
	 */
	protected abstract void applyRename(@Nullable String newName, @NotNull String originalName) throws ValidationException2;

	protected AbstractRenameDialog(@NotNull String originalName, String title, String message, String description, @NotNull DialogParent dialogParent) {
		super(268437616, message, description, dialogParent);
		if (originalName == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (dialogParent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		}
		this.originalName = originalName;
		setTitle(title);
		affirmativeAction().setName("Rename");
	}

	@Override
	@NotNull
	protected final Control createContent(@NotNull Composite parent) {
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		final Composite panel = WidgetFactory.createOutlinedComposite(parent);

		nameField = createNameField(originalName, panel);
		getLog().registerCheckingEditor(nameField, this);
		nameField.applyStyle(layout);

		final GridLayoutHelper layouter = GridLayoutHelper.createGrid(panel);
		// Three columns (scaled, padding, growing) and one fixed row; the field is placed at 0, 0.
		layouter.addColumnScaled();
		layouter.addColumnPadding();
		layouter.addColumnGrow();
		layouter.addRowFixed();
		layouter.placeItem(nameField, 0, 0);

		if (panel == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return panel;
	}

	@Override
	public final void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
		if (editor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// The editor argument is not compared, because nameField is the only editor registered
		// with this dialog.
		applyRename(nameField.getTextOrNull(), originalName);
	}

	@Override
	protected void onAffirmation() {
		newName = nameField.getTextOrNull();
		super.onAffirmation();
	}

	protected TextEntryField createNameField(String name, Composite composite) {
		TextEntryField field = TextEntryField.createSingleLine("Name", composite);
		field.setVisibleLength(20);
		field.setValue(name);
		return field;
	}

}
