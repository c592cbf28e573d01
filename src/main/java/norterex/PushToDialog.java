package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The Git "Push To" dialog: pushes the given local branches and tags of one repository to the
 * remote the user picks, optionally forced. On affirmation the push is planned into a cache, which
 * callers read with getCache after the widgets are gone.
 */
final class PushToDialog extends ValidatedDialog {

	/**
	 * Candidate target remotes, as RemoteUrlEntry; the constructor requires at least one entry.
	 */
	private final List remotes;
	private final List refs;
	private final GitRepoSnapshot repository;
	private final TreeContext context;
	private final boolean allowForcePush;

	private ObjectListField remoteSelector;
	private CheckboxField forcePushCheckbox;

	/**
	 * The planned push; null until the dialog is affirmed.
	 */
	private RepoIssueCache cache;

	/**
	 * @param remotes the remotes to choose from, as RemoteUrlEntry
	 * @param refs    the pushable local branches and the tags to push, as BranchName
	 */
	public PushToDialog(@NotNull List remotes, @NotNull List refs, @NotNull GitRepoSnapshot repository, @NotNull TreeContext context,
			boolean allowForcePush, @NotNull DialogParent parent) {
		super(268437600, PushTexts.pushSummary(null, refs.size() == 1 ? ((BranchName) refs.get(0)).getTitle() : null), PushTexts.targetRepositoryHint(),
				Icons.getPush(), parent);

		Assertions.check(remotes.size() >= 1);
		this.remotes = remotes;
		this.refs = refs;
		this.repository = repository;
		this.context = context;
		this.allowForcePush = allowForcePush;

		setTitle(PushTexts.pushToLabel());
		affirmativeAction().setName(PushTexts.pushTitle());
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {
		Composite composite = WidgetFactory.createOutlinedComposite(parent);
		remoteSelector = RemoteUrlUtil.createChooser(PushTexts.targetRepositoryLabel(), composite);
		remoteSelector.setItems(remotes);

		// The force-push checkbox exists only when modifying pushed history is allowed.
		if (allowForcePush) {
			forcePushCheckbox = PushToRemoteDialog.createForcePushCheckbox(composite, getOwner());
		}

		this.remoteSelector.accept(layout);
		if (forcePushCheckbox != null) {
			this.forcePushCheckbox.applyStyle(layout);
		}

		final GridLayoutHelper h = GridLayoutHelper.createGrid(composite);
		h.addColumnScaled();
		h.addColumnPadding();
		h.addColumnGrow();
		h.placeItem(remoteSelector.getWidget(), h.addRowFixed(), 0);
		if (forcePushCheckbox != null) {
			h.placeEntrySpan(forcePushCheckbox, h.addRowFixed(), 0, 1, 3);
		}

		return composite;
	}

	@Override
	protected void onAffirmation() {
		final RemoteUrlEntry remote = (RemoteUrlEntry) remoteSelector.getSelectedItem();
		final boolean force = (forcePushCheckbox != null) && forcePushCheckbox.isChecked();

		// Tags go as they are; a local branch goes to the target its tracking configuration names
		// for the chosen remote. No tracking is configured by this push.
		final RemoteInfo info = repository.getState();
		final TrackingPrompt checker = new TrackingPrompt(info);
		final PushCollector collector = new PushCollector();
		for (Object ref : refs) {
			final BranchName name = (BranchName) ref;
			if (name.isBranch()) {
				PushAction.pushRef(name, checker, info, remote, collector);
			}
			else {
				collector.add(name);
			}
		}

		cache = new RepoIssueCache(null);
		cache.put(new PushOptions(repository, remote.getEntry(), collector.build(checker.isAutoConfigure()), force, context.getRoot()));

		super.onAffirmation();
	}

	/**
	 * The push planned on affirmation.
	 */
	@NotNull
	public RepoIssueCache getCache() {
		return Assertions.checkNotNull(cache);
	}
}
