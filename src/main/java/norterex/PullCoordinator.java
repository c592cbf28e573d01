/*
 * Turns a pull or fetch request over a set of repositories into queued background work. pull and
 * fetchAll first refuse any set containing a snapshot submodule, then build a plan of remote URLs
 * per repository and branch on the plan count: none leads to a no-remote dialog, one to the
 * single-repository pull dialog or a direct fetch, and several to a pull-or-fetch dialog or a
 * fetch of every repository. Every submitted PullRequest ends in submitPull, which titles the
 * output via describeResult, wraps a RemoteFetchAction with the credential-helper check and hands
 * it to the context's task queue. The public entry methods return true on every path.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullCoordinator {
	private final BranchCallback repoStore;
	private final SvnCloneManager configStore;
	/**
	 * Package-visible so AddRemoteTask can reach it after the no-remote dialog is confirmed.
	 */
	final RemotePusher remoteAdder;
	private final StashSettingsProvider gitRunner;
	private final ViewActionContext context;
	private final FileActions listener;
	private final Checkable credentials;
	private final ItemObserver notifier;

	/**
	 * Adds the credential-helper warning around the operation, judged only from the first
	 * repository's config; an empty collection, a non-GitRepoSnapshot first entry or a missing config
	 * returns the operation unchanged.
	 */
	public static CommandSource wrapWithCredentialHelper(@NotNull Collection repositories, @NotNull ItemObserver notifier, @NotNull CommandSource operation) {
		if (repositories == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (notifier == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (operation == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (repositories.isEmpty()) {
			return operation;
		} else {
			// Cast to RepositoryRoot first; an element of another type throws ClassCastException
			// rather than returning the operation.
			RepositoryRoot first = (RepositoryRoot) repositories.iterator().next();
			if (!(first instanceof GitRepoSnapshot)) {
				return operation;
			} else {
				GitRepoSnapshot repository = (GitRepoSnapshot) first;
				Config config = repository.getConfig();
				if (config == null) {
					return operation;
				} else {
					// trimToNull makes an empty or blank helper value count as unset.
					String helper = TextUtils.trimToNull(config.getString("credential", (String) null, "helper"));
					// on macOS the osxkeychain helper is left alone
					if (helper != null && (!Platform2.isMac() || !helper.equals("osxkeychain"))) {
						// For example, helper store is wrapped on any platform, while osxkeychain
						// is wrapped on Linux or Windows but not on macOS.
						operation = new CredentialHelperAuthenticator(operation, config, repository, notifier);
					}

					return operation;
				}
			}
		}
	}

	/**
	 * Only listener and notifier are null-checked; the indices 5 and 7 are their parameter
	 * positions.
	 */
	public PullCoordinator(BranchCallback repoStore, SvnCloneManager configStore, RemotePusher remoteAdder, StashSettingsProvider gitRunner, ViewActionContext context, @NotNull FileActions listener, Checkable credentials, @NotNull ItemObserver notifier) {
		if (listener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		} else if (notifier == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
		} else {
			this.repoStore = repoStore;
			this.configStore = configStore;
			this.remoteAdder = remoteAdder;
			this.gitRunner = gitRunner;
			this.context = context;
			this.listener = listener;
			this.credentials = credentials;
			this.notifier = notifier;
		}
	}

	public boolean pull(@NotNull Set repositories) {
		if (repositories == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			DialogParent parent = this.context.getDialogParent();
			// A snapshot submodule anywhere in the set aborts the whole pull after an error
			// dialog.
			if (!checkNoSnapshots(repositories, parent)) {
				return true;
			} else {
				Map plans = this.buildPlans(repositories, parent);
				// Null means the single repository had no remote and buildPlan has already shown
				// the add-remote dialog.
				if (plans == null) {
					return true;
				} else if (plans.isEmpty()) {
					this.handleNoRemotes(repositories, parent);
					return true;
				} else if (plans.size() == 1) {
					GitRepoSnapshot repository = (GitRepoSnapshot) plans.keySet().iterator().next();
					RepoPlan plan = (RepoPlan) plans.get(repository);
					return this.pullBranches(repository, plan.refs);
				} else {
					// The dialog's result reaches submitPull through PullSubmitter with no config
					// or repository.
					PullDialog2.askPullOrFetch(plans, parent, this.context.getSettings(), new PullSubmitter(this));
					return true;
				}
			}
		}
	}

	public boolean fetchAll(@NotNull Set repositories) {
		if (repositories == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			DialogParent parent = this.context.getDialogParent();
			if (!checkNoSnapshots(repositories, parent)) {
				return true;
			} else {
				Map plans = this.buildPlans(repositories, parent);
				if (plans == null) {
					return true;
				} else if (plans.isEmpty()) {
					this.handleNoRemotes(repositories, parent);
					return true;
				} else if (plans.size() == 1) {
					GitRepoSnapshot repository = (GitRepoSnapshot) plans.keySet().iterator().next();
					// Same single-plan rule as pull: one repository with remotes is fetched
					// directly.
					return this.fetchRepository(repository);
				} else {
					// Each repository maps to a null remote, the same value PullOptionsPanel uses
					// for fetching from all remotes.
					HashMap remotes = new HashMap();
					GitRepoSnapshot[] keys = (GitRepoSnapshot[]) plans.keySet().toArray(new GitRepoSnapshot[0]);
					GitRepoSnapshot[] items = keys;
					int count = keys.length;

					for (int index = 0; index < count; ++index) {
						GitRepoSnapshot repository = items[index];
						remotes.put(repository, (RemoteUrlEntry) null);
					}

					// No rebase, no fast-forward preference, tags not updated and not a dry run;
					// the null config gives the fetch title.
					PullRequest request = new PullRequest(remotes, false, (Boolean) null, false, false);
					this.submitPull(request, (NorteRexConfig) null, (GitRepoSnapshot) null);
					return true;
				}
			}
		}
	}

	/**
	 * Reads the repository's configuration, lets PullConfigDialog complete it if needed, then
	 * opens the pull dialog. A request submitted from that dialog is queued with this config and
	 * repository, so the title can name the merge mode. A null configuration stops here, and the
	 * result is true either way.
	 */
	public boolean pullBranches(GitRepoSnapshot repository, List refs) {
		DialogParent parent = this.context.getDialogParent();
		NorteRexConfig config = RepositoryAction.readConfiguration(repository, parent);
		if (config == null) {
			return true;
		} else {
			PullConfigDialog.configureIfNeeded(config, repository, parent, () -> {
				PullDialog2.openPullDialog(repository, refs, config, this.context.getSettings(), parent, (request) -> {
					this.submitPull((PullRequest) request, config, repository);
				});
			});
			return true;
		}
	}

	/**
	 * Queues a fetch of every remote of one repository; without a readable configuration nothing
	 * is queued. Unlike fetchAll, this leaves updateTags null.
	 */
	public boolean fetchRepository(GitRepoSnapshot repository) {
		NorteRexConfig config = RepositoryAction.readConfiguration(repository, this.context.getDialogParent());
		if (config != null) {
			PullRequest request = new PullRequest(Collections.singletonMap(repository, (RemoteUrlEntry) null), false, (Boolean) null, (Boolean) null, false);
			this.submitPull(request, config, repository);
		}

		return true;
	}

	void submitPull(PullRequest request, @Nullable NorteRexConfig config, @Nullable GitRepoSnapshot repository) {
		Map plans = request.plans;
		Boolean fastForwardOnly = request.fastForwardOnly;
		Boolean updateTags = request.updateTags;
		boolean dryRun = request.dryRun;
		String title = describeResult(config, request.rebase, fastForwardOnly, repository);
		RemoteFetchAction action = new RemoteFetchAction(plans, request.rebase, fastForwardOnly, this.repoStore, this.configStore, updateTags, dryRun, this.gitRunner, this.listener, this.credentials, this.repoStore.getDialogParent());
		BaseOutputSource output = new BaseOutputSource(title);
		output.setResultHandler(OutputPatterns.forCheckout("pull", this.context.getSuppressionStore()));
		// The credential-helper check looks at the first key of plans, which for a HashMap of
		// several repositories is whichever comes first in its iteration order.
		this.context.getTaskQueue().execute(wrapWithCredentialHelper(plans.keySet(), this.notifier, action), output);
	}

	/**
	 * A single repository goes through buildPlan, which may return null after showing the
	 * add-remote dialog. With several repositories, those whose URL list is empty are silently
	 * left out, and each of the others gets a plan holding its URL list and the remote that
	 * RemoteResolver picks for its current branch.
	 */
	@Nullable
	private Map buildPlans(Set repositories, DialogParent parent) {
		if (repositories.size() == 1) {
			return this.buildPlan((GitRepoSnapshot) repositories.iterator().next(), parent);
		} else {
			HashMap plans = new HashMap();
			Iterator iterator = repositories.iterator();

			while (iterator.hasNext()) {
				GitRepoSnapshot repository = (GitRepoSnapshot) iterator.next();
				RemoteInfo remoteInfo = repository.getState();
				Object urls = RemoteUrlUtil.listUrls(remoteInfo, true);
				if (!((List) urls).isEmpty()) {
					RemoteUrlEntry remote = RemoteResolver.pickRemote(repository.getLink(), remoteInfo, (List) urls, false);
					plans.put(repository, new RepoPlan(remote, (List) urls));
				}
			}

			return plans;
		}
	}

	/**
	 * Builds a single-repository plan with no chosen remote. An empty URL list instead shows the
	 * add-remote dialog and returns null.
	 */
	@Nullable
	private Map buildPlan(GitRepoSnapshot repository, DialogParent parent) {
		List urls = RemoteUrlUtil.listUrls(repository.getState(), true);
		if (urls.isEmpty()) {
			this.handleNoRemotes(Collections.singleton(repository), parent);
			return null;
		} else {
			return new HashMap(Collections.singletonMap(repository, new RepoPlan(urls)));
		}
	}

	/**
	 * Exactly one repository gets a dialog whose confirmation runs AddRemoteTask; zero or several
	 * repositories get a plain warning with no follow-up action.
	 */
	private void handleNoRemotes(Set repositories, DialogParent parent) {
		if (repositories.size() != 1) {
			MessageDialog dialog = MessageDialog.showWarning(PullStrings.rawName(), PullStrings.noRemoteFound(), PullStrings.addRemoteFirst(), false, parent);
			OptionHandler handler = OptionHandler.DUMMY;
			dialog.show(handler);
		} else {
			GitRepoSnapshot repository = (GitRepoSnapshot) repositories.iterator().next();
			(new CheckboxDialog(PullStrings.rawName(), PullStrings.noRemoteFound(), PullStrings.addRemoteFirst(), "Add Remote", false, (String) null, parent)).show(new AddRemoteTask(this, repository));
		}
	}

	/**
	 * Picks the output title. It is the fetch title when rebase is false, and the generic pull
	 * title when the config, tracking target or merge mode is unavailable; otherwise each
	 * MergeType gets its own title. A resolved mode other than MERGE_COMMIT or MERGE must be
	 * REBASE, as Assertions.check requires.
	 */
	private static String describeResult(@Nullable NorteRexConfig config, boolean rebase, @Nullable Boolean fastForwardOnly, @Nullable GitRepoSnapshot repository) {
		if (!rebase) {
			return PullStrings.fetch();
		} else if (config == null) {
			return PullStrings.pullTitle();
		} else {
			RemoteInfo remoteInfo = repository != null ? repository.getState() : null;
			BranchName branch = repository != null ? repository.getLink() : null;
			// Each lookup is guarded, so a null repository or missing state yields the generic
			// title.
			TrackingConfig trackingTarget = remoteInfo != null && branch != null ? remoteInfo.findTrackingTarget(branch) : null;
			if (trackingTarget == null) {
				return PullStrings.pullTitle();
			} else {
				MergeType operation;
				try {
					if (false) throw (NorteRexException) null;
					operation = PullPlanner.resolveMode(config, trackingTarget, branch, repository.getUpstream(), fastForwardOnly);
				} catch (NorteRexException e) {
					return PullStrings.pullTitle();
				}

				if (operation == MergeType.MERGE_COMMIT) {
					return PullStrings.pullMerge();
				} else if (operation == MergeType.MERGE) {
					return PullStrings.pullMergeNoCommit();
				} else {
					Assertions.check(operation == MergeType.REBASE);
					return PullStrings.pullRebase();
				}
			}
		}
	}

	/**
	 * Returns true when no repository is a snapshot, including for an empty set. On the first
	 * snapshot found, it shows an asynchronous error and returns false.
	 */
	private static boolean checkNoSnapshots(Set repositories, DialogParent parent) {
		Iterator iterator = repositories.iterator();

		GitRepoSnapshot repo;
		do {
			if (!iterator.hasNext()) {
				return true;
			}

			repo = (GitRepoSnapshot) iterator.next();
		} while (!repo.isSnapshot());

		String message = "A snapshot submodule can't be pulled.";
		String details = "Snapshot submodules will be updated automatically together with their parent repository.";
		Dialogs.showErrorAsync(PullStrings.pullTitle(), message, details, false, parent);
		return false;
	}
}
