/*
 * Dialog for pushing one branch or bookmark to a remote repository, letting the user pick a remote
 * and whether to force. The constructor builds the title and description from the target label and
 * the bookmark flag, and keeps the shared BranchSelector. createContent preselects the remote last
 * remembered there. onAffirmation copies the chosen remote and force flag into fields and saves
 * the remote name back. Until affirmation has run, selection is null, so getSelection throws
 * IllegalStateException.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class PushBranchDialog extends ValidatedDialog
{
	@NotNull
	protected Control createContent(@NotNull final Composite parent)
	{
		if (parent == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		final Composite top = WidgetFactory.createOutlinedComposite(parent);

		// Lists the remotes from repo; it is also kept in panel so onAffirmation can read the
		// choice.
		final RevisionSelector selector = new RevisionSelector(PullTexts.repositoryLabel(), repo, top, true);
		this.panel = selector;

		// Preselects the remote remembered by the BranchSelector; a null name, or a name not found
		// among the remotes, leaves the selector as created.
		final String name = this.selector.getSelectedName();
		if (name != null) {
			final RemoteBranch selection = repo.findByName(name);
			if (selection != null) {
				selector.select(selection);
			}
		}

		final FormField branchControl = selector.getControl();

		final CheckboxField forceCheckbox = new CheckboxField(PushStrings.getForcePushLabel(), top);
		this.forceCheckbox = forceCheckbox;

		panel.setLayout(layout);
		forceCheckbox.applyStyle(layout);

		final GridLayoutHelper builder = GridLayoutHelper.createGrid(top);

		// Three columns are added, and the force checkbox below spans all three, starting at
		// column 0.
		builder.addColumnScaled();
		builder.addColumnPadding();
		builder.addColumnGrow();

		// getControl may return null, in which case no selector row and no section gap are added,
		// and the checkbox becomes the first row.
		if (branchControl != null) {
			builder.placeItem(branchControl, builder.addRowFixed(), 0);
			builder.addSectionGapRow();
		}

		builder.placeFull(forceCheckbox.getControl(), builder.addRowFixed(), 0, 1, 3, false, true, false, false);
		@NotNull final Composite evaluate = top;
		if (evaluate == null) throw new IllegalStateException("@NotNull method must not return null");
		return evaluate;
	}

	protected void onAffirmation()
	{
		// Captures the chosen remote and force flag before super.onAffirmation runs.
		selection = panel.getSelectedBranch();
		forced = forceCheckbox.isChecked();

		// Remembers the chosen remote's name in the shared BranchSelector, so the next dialog
		// built with it preselects the same remote in createContent.
		selector.setSelectedName(selection.getName());

		super.onAffirmation();
	}

	@NotNull
  public RemoteBranch getSelection()
	{
		@NotNull final RemoteBranch evaluate = selection;
		if (evaluate == null) throw new IllegalStateException("@NotNull method must not return null");
		return evaluate;
	}

	public boolean isForced()
	{
		return forced;
	}

	public PushBranchDialog(@NotNull final BranchSelector selector, @NotNull final RemoteList repo, @NotNull final MergeInfo target, final boolean bookmark, @NotNull final WindowStateProvider host, @NotNull final DialogParent parent)
	{
		// The style value is 0x10000860, with 16 also set when the remote list holds more than one
		// remote.
		super(0x10000860 | (hasMultipleHeads(repo) ? 16 : 0), buildTitle(target, bookmark), buildDescription(bookmark), Icons.getPush(), parent);
		if (selector == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		if (repo == null) throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
		if (target == null) throw new IllegalArgumentException("Argument " + 2 + " for @NotNull parameter must not be null");
		if (host == null) throw new IllegalArgumentException("Argument " + 4 + " for @NotNull parameter must not be null");
		if (parent == null) throw new IllegalArgumentException("Argument " + 5 + " for @NotNull parameter must not be null");
		this.selector = selector;
		this.repo = repo;
		setTitle(PushStrings.getPushLabel());
		affirmativeAction().setName(PushStrings.getDefaultPushLabel());

		// Window settings are kept under "hg.pushBranch", separate from PushDialog's "hg.push".
		setSettings("hg.pushBranch", host);
	}

	/**
	 * Example: a target labelled default with bookmark false gives "Push branch 'default' to
	 * remote repository".
	 */
	private static String buildTitle(@NotNull final MergeInfo target, final boolean bookmark)
	{
		return bookmark ? "Push bookmark '" + target.getLabel() + "' to remote repository"
				: "Push branch '" + target.getLabel() + "' to remote repository";
	}

	private static String buildDescription(final boolean bookmark)
	{
		return bookmark ? "Push all changesets from the selected bookmark to a remote repository." : "Push all changesets from the selected branch to a remote repository.";
	}

	private static boolean hasMultipleHeads(@NotNull final RemoteList repo)
	{
		if (repo == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		// Two or more remotes give true, and zero or one give false, so the extra style bit is
		// added only when there is more than one remote to choose from.
		return repo.getRemotes().size() > 1;
	}


	private final RemoteList repo;
	private final BranchSelector selector;
	/**
	 * panel and forceCheckbox are set in createContent; selection and forced are set in
	 * onAffirmation.
	 */
	private RevisionSelector panel;
	private CheckboxField forceCheckbox;
	private RemoteBranch selection;
	private boolean forced;
}
