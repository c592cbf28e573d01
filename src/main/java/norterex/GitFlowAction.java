package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git-Flow command of the log: configures Git-Flow for the head repository, or offers to
 * reconfigure or switch it off where it is configured already.
 */
public final class GitFlowAction extends RepositoryAction {

	private final RepositoryContext repositoryContext;

	public GitFlowAction(@NotNull ViewActionContext context, @NotNull RepositoryContext repositoryContext, WindowStateProvider windowStateProvider) {
		super(context);
		this.repositoryContext = repositoryContext;
		setTitle("Configure Git-Flow");
	}

	@Override
	public boolean canExecute(@NotNull RepoView repoView) {
		return repoView.getHead() != null;
	}

	@Override
	public void execute(@NotNull RepoView repoView) {
		// The config is loaded in the background; GitFlowLoadTask then opens one of the dialogs below.
		Set<GitRepoSnapshot> repositories = repoView.getExpandedPaths();
		new GitFlowLoadTask(this, repositories, context, repositoryContext).schedule();
	}

	/**
	 * Asks whether the existing configuration is to be changed or Git-Flow switched off.
	 */
	void showConfiguredDialog(@NotNull GitRepoSnapshot repository, @NotNull GitFlowConfig config) {
		new TwoButtonDialog("Git-Flow", "Git-Flow is already configured for '" + repository.getName() + "'.",
				"You can change the configuration or switch Git-Flow off for this repository.",
				"Configure", "Switch Off", true, false, context.getDialogParent())
				.show(new GitFlowSwitchOffTask(this, repository, config));
	}

	/**
	 * Opens the setup dialog, pre-filled with the given config or else with the defaults.
	 */
	void showSetupDialog(@NotNull GitRepoSnapshot repository, @Nullable GitFlowConfig config) {
		GitFlowConfigPanel panel = new GitFlowConfigPanel(config != null ? config : GitFlowConfig.defaultConfig, context.getDialogParent());
		panel.show(new GitFlowConfigureTask(this, panel, repository));
	}
}
