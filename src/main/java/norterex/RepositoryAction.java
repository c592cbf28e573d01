/*
 * Base for repository actions, with abstract canExecute and execute and static guards. Each guard
 * checks a repository snapshot and shows an asynchronous warning when the check fails. Title,
 * subtitle, tooltip and icon are stored and pushed through refresh to a bound button presenter.
 * Setters called before setBinding only store their value, which takes effect when the binding is
 * made; binding is allowed once.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RepositoryAction {
	/**
	 * Evaluated once when the class is initialised; it decides whether update changes the
	 * subtitle.
	 */
	private static final boolean enabledByDefault = (new ActionDefaults()).isEnabledByDefault();
	protected final ViewActionContext context;
	private String title;
	private String subtitle;
	private String tooltip;
	private Image icon;
	private ButtonPresenter binding;

	/**
	 * Stops at the first snapshot without a valid HEAD, so at most one warning is shown; an empty
	 * set returns true.
	 */
	public static boolean checkAllCommits(Set set, String s, DialogParent r) {
		for (Object obj : set) {
			GitRepoSnapshot repository = (GitRepoSnapshot) obj;

			// Each element is cast to GitRepoSnapshot; any other element type throws
			// ClassCastException.
			if (!checkHeadValid(repository, s, r)) {
				return false;
			}
		}

		return true;
	}

	public static void showEmptyRepositoryMessage(String s, DialogParent r) {
		Dialogs.showWarningAsync(s, "The repository is empty.", "It's not possible to perform the requested operation on an empty repository.", false, r);
	}

	/**
	 * Null returns false with no message; only a non-null empty repository triggers the warning.
	 */
	public static boolean checkNotEmpty(@Nullable GitRepoSnapshot repository2, String s, DialogParent r) {
		if (repository2 == null) {
			return false;
		} else if (!repository2.isEmpty()) {
			return true;
		} else {
			showEmptyRepositoryMessage(s, r);

			return false;
		}
	}

	public static boolean checkHeadValid(GitRepoSnapshot repository2, String s, DialogParent r) {
		if (repository2.getSourceInfo() != null) {
			return true;
		} else {
			Dialogs.showWarningAsync(s, "HEAD does not point to a valid commit.", "It's not possible to perform the requested operation without a valid HEAD.", false, r);

			return false;
		}
	}

	/**
	 * Short-circuits: the HEAD check and its warning run only for a non-empty repository, and null
	 * returns false silently.
	 */
	public static boolean checkRepositoryAndHead(GitRepoSnapshot repository2, String s, DialogParent r) {
		return checkNotEmpty(repository2, s, r) && checkHeadValid(repository2, s, r);
	}

	/**
	 * The enabled flag is computed once, from canExecute at creation.
	 */
	public static UiAction createBoundAction(RepositoryAction action, RepoView textFileRepoView, String s) {
		UiAction yc = new DeferredAction(action, textFileRepoView);
		yc.setName(s);
		yc.setEnabledByUser(action.canExecute(textFileRepoView));

		return yc;
	}

	/**
	 * An error while opening the configuration is logged and reported in a dialog; the caller then
	 * receives null.
	 */
	@Nullable
	public static NorteRexConfig readConfiguration(@NotNull GitRepoSnapshot repository2, @NotNull DialogParent r) {
		try {
			return NorteRexConfig.openFromAdminDir(repository2.getGitDir(), repository2.getFs());
		} catch (NorteRexException e) {
			AbstractCommand2.log.error(e.getMessage(), e);
			String string = PathUtils.normalizeCase(repository2.getGitDir().getPath());
			Dialogs.showMessageAsync(PullStrings.pullTitle(), "Could not read repository configuration!", "The configuration for the repository '" + string + "' seems to be corrupt.", false, r);

			return null;
		}
	}

	protected RepositoryAction(@NotNull ViewActionContext actionContext) {
		context = actionContext;
	}

	public abstract boolean canExecute(@NotNull RepoView textFileRepoView);

	public abstract void execute(@NotNull RepoView textFileRepoView);

	public boolean isVisible(@NotNull RepoView textFileRepoView) {
		return true;
	}

	public int getPriority(@NotNull RepoView textFileRepoView) {
		return 0;
	}

	@NotNull
	public ViewActionContext getContext() {
		ViewActionContext actionContext = context;

		return actionContext;
	}

	public void setBinding(@NotNull UiAction yc) {
		// A second binding fails the check, and the UiAction must be a ButtonPresenter for the
		// cast.
		Assertions.check(binding == null);
		binding = (ButtonPresenter) yc;
		refresh();
	}

	@Nullable
	public MenuFiller createMenu() {
		return null;
	}

	protected final void setTitle(@Nullable String s) {
		title = s;
		refresh();
	}

	protected final void setTooltip(@Nullable String c) {
		tooltip = c;
		refresh();
	}

	protected final void setIcon(@Nullable Image image) {
		icon = image;
		refresh();
	}

	public void onShow(@NotNull RepoView textFileRepoView) {
	}

	/**
	 * The subtitle changes only when the static default flag is true; otherwise the previous one
	 * stays. Tooltip and icon are replaced on every call.
	 */
	protected final void update(@Nullable String s, @Nullable String c, @Nullable Image image) {
		if (enabledByDefault) {
			subtitle = s;
		}

		tooltip = c;
		icon = image;
		refresh();
	}

	public boolean isToggle() {
		return false;
	}

	/**
	 * Before binding, values are only stored. Once bound, title is sent as the presenter's
	 * subtitle and subtitle as its label.
	 */
	private void refresh() {
		if (binding == null) {
			return;
		}

		binding.setSubtitle(title);
		binding.setLabel(subtitle);
		binding.setTooltip(tooltip);
		binding.setIconOverride(icon);
	}
}
