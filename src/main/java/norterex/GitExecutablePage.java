/*
 * Wizard page where the user picks Git and Mercurial executables. performApply reads the panel,
 * then either asks for confirmation to continue with neither executable or starts a
 * GitVerificationTask that is handed the wizard's continuation runnable. applyExecutables fills
 * the panel from search results. The listener given to the panel lets it start a new search
 * through the dialog.
 */
package norterex;

import java.io.File;
import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GitExecutablePage extends WizardPage {
	private final ExecutablePathsPanel panel = new ExecutablePathsPanel(false);
	private final TaskContext config;
	private final DialogParent owner;
	private final TaskRunner taskRunner;

	public GitExecutablePage(@NotNull VcsLocatorDialog dialog, @NotNull TaskContext config, @NotNull TaskRunner taskRunner, @NotNull DialogParent owner) {
		super(SetupTexts.getGitTitle(), dialog);
		this.config = config;
		this.owner = owner;
		this.taskRunner = taskRunner;
	}

	@Override
	public String getDescription() {
		return SetupTexts.getGitRequirementText();
	}

	@NotNull
	@Override
	public Control createControl(@NotNull Composite parent) {
		Composite composite = WidgetFactory.createOutlinedComposite(parent);
		GridLayoutHelper builder = this.panel.createPanel(this.getTitle(), this.owner, new GitExecutableListener(this), composite);
		MnemonicAssigner mnemonics = MnemonicAssigner.create();
		this.panel.setup(mnemonics);
		mnemonics.assign();
		builder.install();
		return composite;
	}

	@Override
	protected void performApply(@NotNull Runnable runnable) {
		File gitExecutable;
		boolean systemGitEnabled;
		File hgExecutable;
		try {
			gitExecutable = this.panel.getGitExecutable();
			systemGitEnabled = this.panel.isSystemGitEnabled();
			hgExecutable = this.panel.getHgExecutable();
		} catch (UserException e) {
			ExceptionDisplay.show(e, this.owner);
			return;
		}

		// With neither executable, continuing needs confirmation, and ProceedAction then stores
		// the system-Git flag and runs runnable. Otherwise runnable goes to the verification task,
		// which runs under a "Please wait" progress.
		if (gitExecutable == null && hgExecutable == null) {
			new CheckboxDialog(SetupTexts.getGitTitle(), "A Git installation is required to run " + AppLocations.getSecondaryPath() + ".", "You may proceed without specifying the command line Git executable now, however only a very limited set of functions work in this case.\n\nYou can configure the executable in the preferences at a later time.", "Proceed", true, null, this.owner).showAndRunOnConfirm(new ProceedAction(this, systemGitEnabled, runnable));
		} else {
			this.taskRunner.runTask("Please wait", "Verifying executable...", new GitVerificationTask(gitExecutable, systemGitEnabled, hgExecutable, (VcsLocatorDialog) this.getWizard(), runnable, this.config, new NeverDisposedShellTask(this.owner)));
		}
	}

	@Override
	public Control getFocusControl() {
		return this.panel.getGitControl();
	}

	public void applyExecutables(@Nullable File gitExecutable, boolean useSystemGit, @Nullable File hgExecutable) {
		// The system-Git selection changes only together with a Git path; a null Git leaves the
		// panel's Git side as it was.
		if (gitExecutable != null) {
			this.panel.addGitPath(gitExecutable, Collections.emptyList());
			this.panel.setSystemGitSelected(useSystemGit);
		}

		if (hgExecutable != null) {
			this.panel.addHgPath(hgExecutable, Collections.emptyList());
		}
	}
}
