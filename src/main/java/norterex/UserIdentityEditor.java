/*
 * Edits a user name and an email in two text fields and validates each one as it is checked.
 * createControl builds the fields and registers this object as the checker of both, so it must run
 * before checkEditor, getValue or setValue. checkEditor tests only the field that was passed, and
 * a null text is not tested.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserIdentityEditor implements EditorChecker {

	private TextEntryField nameField;
	private TextEntryField emailField;

	@Override
	public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
		if (editor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (editor == nameField) {
			String name = nameField.getTextOrNull();
			if (name != null && !isValidName(name)) {
				throw new ValidationException2("User name must not contain < or >.");
			}
		} else if (editor == emailField) {
			String email = emailField.getTextOrNull();
			if (email != null && !isValidEmail(email)) {
				throw new ValidationException2();
			}
		}
	}

	@NotNull
	public Control createControl(@NotNull CheckingEditorRegistry log, @NotNull Composite parent) {
		if (log == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		final Composite panel = WidgetFactory.createOutlinedComposite(parent);

		nameField = TextEntryField.createSingleLine("User Name", panel);
		emailField = TextEntryField.createSingleLine("Email", panel);

		// Both fields are styled with the same assigner before assign runs, so it sees both labels
		// together.
		final MnemonicAssigner mnemonics = MnemonicAssigner.create();
		nameField.applyStyle(mnemonics);
		emailField.applyStyle(mnemonics);
		mnemonics.assign();

		final GridLayoutHelper layouter = GridLayoutHelper.createGrid(panel);
		// Three columns (scaled, padding, growing), a fixed row, a fixed column and a second fixed
		// row; name is placed at 0, 0 and email at 2, 0.
		layouter.addColumnScaled();
		layouter.addColumnPadding();
		layouter.addColumnGrow();
		layouter.addRowFixed();
		layouter.addColumnFixed();
		layouter.addRowFixed();
		layouter.placeItem(nameField, 0, 0);
		layouter.placeItem(emailField, 2, 0);

		log.registerCheckingEditor(nameField, this);
		log.registerCheckingEditor(emailField, this);

		if (panel == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return panel;
	}

	public BlockSplit getValue() {
		return new BlockSplit(nameField.getRequiredText(), emailField.getRequiredText());
	}

	public void setValue(@Nullable String name, @Nullable String email) {
		nameField.setValue(name);
		emailField.setValue(email);
	}

	private boolean isValidName(String name) {
		return !TextUtils.containsChar(name, '<') && !TextUtils.containsChar(name, '>');
	}

	private boolean isValidEmail(String email) {
		// Requires exactly one @, not at the start or end, and none of the characters < > / \ " '.
		// For example "a@b" passes (first = last = 1, 1 < 2); "@b" fails first >= 1, "a@" fails
		// last < 1, "a@b@c" gives first 1 and last 3, and text without @ gives -1.
		final int first = email.indexOf('@');
		final int last = email.lastIndexOf('@');
		return first == last && first >= 1 && last < email.length() - 1
			&& !TextUtils.containsChar(email, '<')
			&& !TextUtils.containsChar(email, '>')
			&& !TextUtils.containsChar(email, '/')
			&& !TextUtils.containsChar(email, '\\')
			&& !TextUtils.containsChar(email, '\"')
			&& !TextUtils.containsChar(email, '\'');
	}
}
