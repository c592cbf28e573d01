/*
 * Dialog for adding or editing one user's name, email, aliases and contact URI. createContent
 * builds the four fields and registers this class as their checker, so checkEditor runs for each
 * field. For the name or email field it validates the email and then calls processItems, whose
 * per-user hook processItem rejects an entry that matches another user's name and email. setValue
 * fills the fields from an existing user. consumeValue writes the fields back into that user, or
 * into a new empty one, and passes it to the consumer.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

final class UserEditor extends ExcludingItemTask<User> implements EditorChecker {
	private TextEntryField nameField;
	private TextEntryField emailField;
	private TextEntryField aliasesField;
	private TextEntryField contactField;

	public UserEditor(final String caption, final String title, @NotNull final DialogParent parent) {
		super(title, "Enter the user's name and email address (as used for Git), one or more space- or comma-separated aliases and optional contact details.", caption, parent);
	}

	@Override
	public void checkEditor(@NotNull final CheckableEditor editor) throws ValidationException2 {
		if ((editor == this.nameField) || (editor == this.emailField)) {
			final String email = this.emailField.getTextOrNull();
			// An email is required; this error carries no message.
			if (email == null) {
				throw new ValidationException2();
			}
			if (!isValidEmail(email)) {
				throw new ValidationException2("Email address is not valid.");
			}
			// Editing either the name or the email repeats the duplicate check, because
			// processItem compares both.
			this.processItems();
		} else if (editor == this.aliasesField) {
			// At least one alias is required, so getRequiredText below is reached only when text
			// is present.
			if (this.aliasesField.getTextOrNull() == null) {
				throw new ValidationException2("Enter at least one alias.");
			}
			final String value = this.aliasesField.getRequiredText();
			// Splitting on spaces and commas turns "bob, al" into [bob, al], and each piece must
			// pass UserDirectory.isValidAlias.
			final List<String> aliases = splitAliases(value);
			for (final String alias : aliases) {
				if (!UserDirectory.isValidAlias(alias)) {
					throw new ValidationException2("Alias '" + alias + "' contains invalid characters.");
				}
			}
		}
	}

	@Override
	protected void processItem(@NotNull final User user) throws ValidationException2 {
		final String name = this.nameField.getTextOrNull();
		final String email = this.emailField.getRequiredText();
		// Equal emails clash unless both names are set and differ: "Ann" against "Bob" passes, but
		// "Ann" against a null name fails.
		if (user.getEmail().equals(email) && ((name == null) || (user.getName() == null) || user.getName().equals(name))) {
			throw new ValidationException2("There already exists another alias with the same name/email.");
		}
	}

	@Override
	protected void onReady() {
		this.nameField.focus();
	}

	@Override
	protected void setValue(@NotNull final User user) {
		this.nameField.setValue(user.getName());
		this.emailField.setValue(user.getEmail());
		this.aliasesField.setValue(AliasesColumn.joinAliases(user));
		this.contactField.setValue(user.getContact());
	}

	@Override
	protected void consumeValue(User user, final ObjectConsumer consumer) {
		// A null user is the add case, so a fresh empty user is filled instead.
		if (user == null) {
			user = User.empty();
		}
		user.setName(this.nameField.getTextOrNull());
		user.setEmail(this.emailField.getRequiredText());
		final String value = this.aliasesField.getRequiredText();
		final List<String> aliases = splitAliases(value);
		// The aliases are replaced inside the user's own list instead of being set as a new list.
		CollectionUtils.replaceAllReturningEquality(user.getAliases(), aliases);
		user.setContact(this.contactField.getTextOrNull());
		consumer.consume(user);
	}

	@NotNull
	@Override
	protected Control createContent(@NotNull final Composite parent) {
		final Composite content = WidgetFactory.createOutlinedComposite(parent);
		this.nameField = TextEntryField.createSingleLine("Name", content);
		this.emailField = TextEntryField.createSingleLine("Email", content);
		this.aliasesField = TextEntryField.createSingleLine("Aliases", content);
		this.contactField = TextEntryField.createSingleLine("Contact URI", content);

		final CheckingEditorRegistry context = this.getLog();
		context.registerCheckingEditor(this.nameField, this);
		context.registerCheckingEditor(this.emailField, this);
		context.registerCheckingEditor(this.aliasesField, this);
		context.registerCheckingEditor(this.contactField, this);

		this.nameField.setTextLimit(Text.LIMIT);
		this.emailField.setTextLimit(Text.LIMIT);
		this.aliasesField.setTextLimit(Text.LIMIT);
		this.contactField.setTextLimit(Text.LIMIT);

		// The hint labels wrap at a width scaled by the DPI factor, for example 800 at factor 2.
		final int fieldWidth = 400 * DpiUtil.getDpiFactor(content);

		// Five columns: scaled, padding, growing, padding, scaled; the hint labels are placed at
		// column 2, the growing one.
		final GridLayoutHelper grid = GridLayoutHelper.createGrid(content);
		grid.addColumnScaled();
		grid.addColumnPadding();
		grid.addColumnGrow();
		grid.addColumnPadding();
		grid.addColumnScaled();

		grid.placeItem(this.nameField, grid.addRowFixed(), 0);

		grid.addColumnFixed();
		grid.placeItem(this.emailField, grid.addRowFixed(), 0);

		grid.addColumnFixed();
		grid.placeItem(this.aliasesField, grid.addRowFixed(), 0);
		grid.addColumnFixed();
		grid.place(
			TextControls.createWrappedLabel("Aliases have to be alphanumeric and can be used in comments, like '@bob please check'.", UiThread.getEventQueue().getSmallFont(), fieldWidth, content),
			grid.addRowFixed(),
			2
		);

		grid.addSectionGapRow();
		grid.placeItem(this.contactField, grid.addRowFixed(), 0);

		grid.addColumnFixed();
		grid.place(
			TextControls.createWrappedLabel("Contact URIs are the primary way to contact users through " + AppLocations.getSecondaryPath() + ", e.g. 'mailto:bob@office.com' or 'skype:bob?chat'.", UiThread.getEventQueue().getSmallFont(), fieldWidth, content),
			grid.addRowFixed(),
			2
		);

		return content;
	}

	private static boolean isValidEmail(final String email) {
		// The email must first pass ReviewDatabase.isValidPath as a UnixPath, and only then is the
		// pattern tried.
		if (!ReviewDatabase.isValidPath(UnixPath.fromString(email))) {
			return false;
		}
		// The pattern needs exactly one @ with allowed characters on both sides, because @ is not
		// in the character class: "a@b" passes even without a dot, and "a@b@c" fails.
		final String emailPattern = "^[a-zA-Z0-9.!#$%&'*+=?^_`{|}~-]+@[a-zA-Z0-9.!#$%&'*+=?^_`{|}~-]+$";
		return Pattern.compile(emailPattern).matcher(email).matches();
	}

	private static List splitAliases(@NotNull final String aliases) {
		final List<String> list = new ArrayList<>();
		// Blank pieces, such as the empty piece between the comma and the space in ", ", are
		// dropped.
		for (final String alias : TextUtils.splitWithDelimiters(aliases, ", ", false)) {
			final String name = TextUtils.trimToNull(alias);
			if (name != null) list.add(name);
		}
		return list;
	}

}
