/*
 * Wizard page for the default commit user name and email. resolve loads an identity into the
 * config and shows it in the editor, performApply copies the editor values back into the config,
 * and apply writes the config out through the Git and Mercurial settings. The config object
 * carries the values between these steps.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class UserInformationPage extends WizardPage {
	private final UserIdentityConfig config = new UserIdentityConfig();
	private final UserIdentityEditor editor = new UserIdentityEditor();
	private final GitSettings2 gitSettings;
	private final HgExecutableSetting hgExecutable;
	private final TaskContext settings;

	public UserInformationPage(@NotNull VcsLocatorDialog dialog, @NotNull GitSettings2 gitSettings, @NotNull HgExecutableSetting hgExecutable, @NotNull TaskContext settings) {
		super("User Information", dialog);
		this.gitSettings = gitSettings;
		this.hgExecutable = hgExecutable;
		this.settings = settings;
	}

	@Override
	public String getDescription() {
		String prefix;
		if (Platform2.isWindows()) {
			// Windows shows no home prefix; elsewhere "~/" gives ~/.gitconfig and ~/.hgrc.
			prefix = "";
		} else {
			prefix = "~/";
		}

		return "User name and email will be stored as part of your commits. Here you can configure the default values which are stored in " + prefix + ".gitconfig and " + prefix + ".hgrc (or mercurial.ini).";
	}

	@NotNull
	@Override
	public Control createControl(@NotNull Composite parent) {
		return this.editor.createControl(this.getEditorRegistry(), parent);
	}

	@Override
	protected void performApply(@NotNull Runnable runnable) {
		// The pair holds the name first and the email second.
		BlockSplit values = this.editor.getValue();
		this.config.setUserName((String) values.getFirst());
		this.config.setUserEmail((String) values.getSecond());
		runnable.run();
	}

	public boolean resolve(boolean resetGitDefaults, boolean resetHgDefaults, @Nullable MercurialConfig globalHgConfig) {
		// The editor is refreshed from the config whatever resolveUserIdentity returns, and its
		// boolean is passed back to the caller.
		boolean resolved = this.config.resolveUserIdentity(this.gitSettings, resetGitDefaults, resetHgDefaults, globalHgConfig);
		this.editor.setValue(this.config.getUserName(), this.config.getUserEmail());
		return resolved;
	}

	public void apply(boolean applyHgConfig, boolean overwriteHg) {
		this.config.applyUserIdentity(this.gitSettings, this.hgExecutable, applyHgConfig, overwriteHg, this.settings);
	}
}
