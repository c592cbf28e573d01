/*
 * Dialog for pushing local changesets to a remote. The user picks a remote, a scope (current
 * bookmark, current branch or all local branches) and whether to force. The current branch and
 * bookmark come from the constructor and may be null, which disables their radio buttons.
 * createContent builds the widgets, preselects a scope and restores the remote remembered in the
 * shared BranchSelector. onAffirmation turns the chosen scope into a PushTarget and RefName and
 * saves the remote name back, for the getters to return.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PushDialog extends ValidatedDialog
{
	@NotNull
	protected Control createContent(@NotNull final Composite parent)
	{
		if (parent == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		final Composite top = WidgetFactory.createOutlinedComposite(parent);

		final RevisionSelector selector = new RevisionSelector(PullTexts.repositoryLabel(), repo, top, true);
		this.panel = selector;

		// Preselects the remembered remote; a null or unknown name leaves the selector as created.
		final String name = this.selector.getSelectedName();
		if (name != null) {
			final RemoteBranch selection = repo.findByName(name);
			if (selection != null) {
				selector.select(selection);
			}
		}

		// The three scope buttons are all created in this one group.
		final SelectionGroup group = new SelectionGroup();

		// Label example: a bookmark with short name feature gives "Current bookmark 'feature'";
		// with no bookmark the label is just "Current bookmark" and the button is disabled.
		final RadioButtonField bookmarkButton = new RadioButtonField("Current bookmark" + (bookmark != null ? " '" + bookmark.getShortName() + "'" : ""), group, top);
		this.bookmarkButton = bookmarkButton;
		bookmarkButton.setEnabled(bookmark != null);

		final RadioButtonField currentBranchButton = new RadioButtonField("Current branch" + (currentBranch != null ? " '" + currentBranch.getShortName() + "'" : ""), group, top);
		this.currentBranchButton = currentBranchButton;
		currentBranchButton.setEnabled(currentBranch != null);

		final RadioButtonField localBranchesButton = new RadioButtonField("All local branches", group, top);

		// onSelected goes to the current-branch button first and then to the bookmark button, so
		// when both are enabled the bookmark is selected last. When neither is enabled, only "All
		// local branches" gets onSelected.
		if (currentBranchButton.isEnabled()) {
			currentBranchButton.onSelected();
		}

		if (bookmarkButton.isEnabled()) {
			bookmarkButton.onSelected();
		}
		else if (!currentBranchButton.isEnabled()) {
			localBranchesButton.onSelected();
		}

		final CheckboxField forceCheckbox = new CheckboxField(PushStrings.getForcePushLabel(), top);
		this.forceCheckbox = forceCheckbox;

		panel.setLayout(layout);

		currentBranchButton.applyStyle(layout);
		bookmarkButton.applyStyle(layout);
		localBranchesButton.applyStyle(layout);
		forceCheckbox.applyStyle(layout);

		final FormField branchControl = selector.getControl();

		final GridLayoutHelper builder = GridLayoutHelper.createGrid(top);

		builder.addColumnScaled();
		builder.addColumnPadding();
		builder.addColumnGrow();

		if (branchControl != null) {
			builder.placeItem(branchControl, builder.addRowFixed(), 0);
			builder.addSectionGapRow();
		}

		// Each scope button spans the three columns, and a fixed column is added after each of the
		// first two buttons.
		builder.placeRefSpan(bookmarkButton, builder.addRowFixed(), 0, 1, 3);
		builder.addColumnFixed();
		builder.placeRefSpan(currentBranchButton, builder.addRowFixed(), 0, 1, 3);
		builder.addColumnFixed();
		builder.placeRefSpan(localBranchesButton, builder.addRowFixed(), 0, 1, 3);
		builder.addSectionGapRow();
		// The force checkbox goes last, after a section gap, spanning all three columns.
		builder.placeFull(forceCheckbox.getControl(), builder.addRowFixed(), 0, 1, 3, false, true, false, false);
		@NotNull final Composite evaluate = top;
		if (evaluate == null) throw new IllegalStateException("@NotNull method must not return null");
		return evaluate;
	}

	protected void onAffirmation()
	{
		selection = panel.getSelectedBranch();
		forced = forceCheckbox.isChecked();

		// The current-branch button is tested first, so it wins if both it and the bookmark button
		// report selected. Any other case, including "All local branches", yields a null type and
		// target.
		if (currentBranchButton.isSelected()) {
			pushType = PushTarget.BRANCH;
			pushTarget = currentBranch;
		} else if (bookmarkButton.isSelected()) {
			pushType = PushTarget.BOOKMARK;
			pushTarget = bookmark;
		}
		else {
			pushType = null;
			pushTarget = null;
		}
		// Stores the chosen remote's name so the next dialog built with the same BranchSelector
		// preselects it.
		selector.setSelectedName(selection.getName());

		super.onAffirmation();
	}

	@Nullable
  public PushTarget getPushType()
	{
		return pushType;
	}

	@Nullable
  public RefName getPushTarget()
	{
		return pushTarget;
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

	public PushDialog(@NotNull final BranchSelector selector, @NotNull final RemoteList repo, @Nullable final RefName currentBranch, @Nullable final RefName bookmark, @NotNull final WindowStateProvider host, @NotNull final DialogParent parent)
	{
		// The title and description are fixed, and as in PushBranchDialog the style value gets 16
		// added only when there is more than one remote.
		super(0x10000860 | (hasMultipleHeads(repo) ? 16 : 0), "Push local changesets to a remote repository", "Select which local branch(es) should be pushed to the origin repository.", Icons.getPush(), parent);
		if (selector == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		if (repo == null) throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
		if (host == null) throw new IllegalArgumentException("Argument " + 4 + " for @NotNull parameter must not be null");
		if (parent == null) throw new IllegalArgumentException("Argument " + 5 + " for @NotNull parameter must not be null");
		this.selector = selector;
		this.repo = repo;
		this.currentBranch = currentBranch;
		this.bookmark = bookmark;
		setTitle(PushStrings.getPushLabel());
		affirmativeAction().setName(PushStrings.getDefaultPushLabel());

		// The settings key "hg.push" keeps this dialog's window state apart from the single-branch
		// dialog's "hg.pushBranch".
		setSettings("hg.push", host);
	}

	private static boolean hasMultipleHeads(@NotNull final RemoteList repo)
	{
		if (repo == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		// Same test as in PushBranchDialog: two or more remotes give true.
		return repo.getRemotes().size() > 1;
	}


	private final RemoteList repo;
  private final RefName currentBranch;
  private final RefName bookmark;
	private final BranchSelector selector;
	private RevisionSelector panel;
	/**
	 * Kept as fields because onAffirmation reads their selection state; the all-branches button
	 * needs no field, since it is the fallback case.
	 */
	private RadioButtonField currentBranchButton;
	private RadioButtonField bookmarkButton;
	private CheckboxField forceCheckbox;
	private RemoteBranch selection;
	private boolean forced;
  /**
   * null unless the branch or bookmark scope was selected at affirmation.
   */
  private PushTarget pushType;
  private RefName pushTarget;
}
