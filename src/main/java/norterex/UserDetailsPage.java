/*
 * Setup page that collects a name and an email, pre-filled from the user's Git configuration. It
 * validates each field and turns the values into a LicenseRequestTask. createControl must run
 * before registerEditors or createTask, because both use the fields it creates.
 */
package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.SystemReader;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class UserDetailsPage implements EditorChecker
{
	private static final Logger2 logger = LoggerFactory.getLogger("deepgit.setup");

	private final HttpProxySettings settings;
	private final ProxyCredentials credentials;
	private final DialogParent parent;

	private TextEntryField nameField;
	private TextEntryField emailField;

	public UserDetailsPage(@NotNull HttpProxySettings settings, @NotNull ProxyCredentials credentials, @NotNull DialogParent parent)
	{
		this.settings = settings;
		this.credentials = credentials;
		this.parent = parent;
	}

	@Override
	public void checkEditor(@NotNull CheckableEditor checker) throws ValidationException2
	{
		// Each call checks only the editor it is given.
		if (checker == nameField && nameField.getTextOrNull() == null)
			throw new ValidationException2("Please enter your name.");
		if (checker == emailField)
		{
			String email = emailField.getTextOrNull();
			if (email == null)
				throw new ValidationException2("Please enter your email.");
			if (!isValidEmail(email))
				throw new ValidationException2("Please enter a valid email address.");
		}
	}

	@NotNull
	public Control createControl(@NotNull Composite parent, @NotNull MnemonicAssigner mnemonicAssigner)
	{
		Composite result = WidgetFactory.createOutlinedComposite(parent);
		nameField = new TextEntryField("Name", false, result);
		emailField = new TextEntryField("Email", false, result);
		nameField.applyStyle(mnemonicAssigner);
		emailField.applyStyle(mnemonicAssigner);

		try
		{
			// JGit's SystemReader opens the user-level config. Any failure while opening or
			// loading it is logged, and the page is still built.
			FileBasedConfig conf = SystemReader.getInstance().openUserConfig(null, DelegatingFs.DEFAULT);
			if (conf != null)
			{
				conf.load();
				nameField.setValue(conf.getString("user", null, "name"));
				emailField.setValue(conf.getString("user", null, "email"));
			}
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
		}

		GridLayoutHelper layoutHelper = GridLayoutHelper.createGrid(result);
		layoutHelper.addColumnScaled();

		layoutHelper.addColumnMargin();

		layoutHelper.addColumnGrow();
		layoutHelper.placeItem(nameField, layoutHelper.addRowFixed(), 0);
		layoutHelper.addColumnFixed();
		layoutHelper.placeItem(emailField, layoutHelper.addRowFixed(), 0);

		return result;
	}

	public UpdateRequest createTask(@NotNull LicenseCallback listener)
	{
		// The task stores these strings, so later edits to the fields do not change a submitted
		// request.
		String name = nameField.getRequiredText();
		String email = emailField.getRequiredText();

		return new LicenseRequestTask(name, email, listener, settings, credentials, parent);
	}

	public void registerEditors(CheckingEditorRegistry registry)
	{
		registry.registerCheckingEditor(nameField, this);
		registry.registerCheckingEditor(emailField, this);
	}

	private static boolean isValidEmail(String s)
	{
		Pattern p = Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
		Matcher m = p.matcher(s);
		return m.matches();
	}
}
