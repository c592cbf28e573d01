/*
 * Dialog that asks for a target, a title with description, and optional reviewers for a new pull
 * request. createContent lists the candidate targets sorted and preselects a default, and
 * checkEditor blocks confirmation while the title text is null. onAffirmation captures the text,
 * reviewers and target, and stores the target under a per-repository setting so the next dialog
 * preselects it. After confirmation, callers read the results through splitTitleDescription,
 * getSelectedPullRequest and getReviewers.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CreatePullRequestPage extends ValidatedDialog implements EditorChecker
{
	private final Set pullRequests;
	private final RepositoryId2 repo;
	private final BranchName localRepo;
	private final Settings settings;
	private final String settingKey;

	private ObjectListField pullRequestSelector;
	private TextAreaField titleEditor;
	private TextEntryField reviewersField;
	private String description;
	private RepoRevisionKey selectedPullRequest;
	private List reviewers;

	public CreatePullRequestPage(@NotNull final Set pullRequestLabel, @NotNull final BranchName loadedItems, @NotNull final RepositoryId2 filterKeys, @NotNull final WindowStateProvider listener, @NotNull final Settings currentUser, @NotNull final DialogParent parent)
	{
		super(268437616, "Create a Pull Request", "Send pull request to another repository or branch.", parent);
		this.reviewers = new ArrayList();
		this.pullRequests = pullRequestLabel;
		this.repo = filterKeys;
		this.localRepo = loadedItems;
		this.settings = currentUser;
		// One setting per local repository: for example owner acme and name tools give the key
		// bitbucket.acme.tools, which holds the describe string of the last chosen target.
		this.settingKey = "bitbucket." + filterKeys.getOwnerName() + "." + filterKeys.getName();
		this.setTitle(Messages.create(BitbucketServerTerms.TERMS));
		this.affirmativeAction().setName(Messages.create());
		this.setSettings("stash.createPullRequest", 500, listener);
	}

	@NotNull
	@Override
	protected Control createContent(@NotNull final Composite parent)
	{
		final Composite common = WidgetFactory.createOutlinedComposite(parent);
		(this.pullRequestSelector = new PullRequestLabelProvider(this, this.localRepo.getTitle() + " \u21d2", common)).setItems(CollectionUtils.sortedCopy(this.pullRequests, (Comparator<RepoRevisionKey>)(lhs, rhs) -> {
			final RepositoryId2 lRepo = (RepositoryId2)lhs.getRepo();
			final RepositoryId2 rRepo = (RepositoryId2)rhs.getRepo();
			final int ownerDiff = Comparisons.compareNullable(lRepo.getOwnerName(), rRepo.getOwnerName());
			if(ownerDiff != 0)
			{
				return ownerDiff;
			}
			final int repoDif = Comparisons.compareNullable(lRepo.getName(), rRepo.getName());
			if(repoDif != 0)
			{
				return repoDif;
			}
			return Comparisons.compareNullable(lhs.getRevision().getTitle(), rhs.getRevision().getTitle());
		}));
		final RepoRevisionKey defaultPr = this.findDefaultPullRequest();
		if(defaultPr != null)
		{
			this.pullRequestSelector.select(defaultPr);
		}
		this.titleEditor = new TextAreaField("Title and Description", true, common);
		this.titleEditor.setPreferredSize(new Point(300, 75));
		this.getLog().registerCheckingEditor(this.titleEditor, this);
		this.reviewersField = new TextEntryField("Reviewers (optional)", false, common);
		this.pullRequestSelector.accept(layout);
		this.titleEditor.applyStyle(layout);
		final GridLayoutHelper h = GridLayoutHelper.createGrid(common);
		h.addColumnScaled();
		h.addColumnPadding();
		h.addColumnGrow();
		h.placeItem(this.pullRequestSelector.getWidget(), h.addRowFixed(), 0);
		h.addSectionGapRow();
		h.placeFull(this.titleEditor.getLabelControl(), h.addRowFixed(), 0, 1, 3, true, true, true, false);
		h.addColumnFixed();
		h.placeSpan(this.titleEditor.getLayoutControl(), h.addRowScaled(), 0, 1, 3);
		h.addColumnFixed();
		h.placeItem(this.reviewersField, h.addRowFixed(), 0);
		h.addColumnFixed();
		h.placeSpan(TextControls.createWrappedLabel("Enter a comma-separated list of Bitbucket usernames (=login names).", UiThread.getEventQueue().getDefaultFont(), 400 * DpiUtil.getDpiFactor(common), common), h.addRowFixed(), 0, 1, 3);
		return common;
	}

	@Override
	public void checkEditor(@NotNull final CheckableEditor validated) throws ValidationException2
	{
		// A null title text blocks confirmation. Whether blank text counts as null depends on
		// getTextOrNull.
		if(validated == this.titleEditor && this.titleEditor.getTextOrNull() == null)
		{
			throw new ValidationException2();
		}
	}

	@Override
	protected void onAffirmation()
	{
		// checkEditor already refused a null title, so this check is expected to pass.
		this.description = (String)Assertions.checkNotNull((Object)this.titleEditor.getTextOrNull());
		// Splits the reviewer text on commas, semicolons and spaces, then removes any null or
		// empty pieces the split produced.
		this.reviewers = new ArrayList(TextUtils.splitWithDelimiters(this.reviewersField.getRequiredText(), ",; ", false));
		final Iterator iterator = this.reviewers.iterator();
		while(iterator.hasNext())
		{
			if(TextUtils.isNullOrEmpty((String)iterator.next()))
			{
				iterator.remove();
			}
		}
		this.selectedPullRequest = (RepoRevisionKey)this.pullRequestSelector.getSelectedItem();
		// Remembering the choice lets findDefaultPullRequest preselect the same target next time.
		this.settings.setString(this.settingKey, describe(this.selectedPullRequest));
		super.onAffirmation();
	}

	@Override
	protected void focusFirstControl()
	{
		this.titleEditor.focus();
	}

	/**
	 * The title ends after the first newline and both parts are trimmed: for Fix, a newline, then
	 * Details, the newline is at index 3, itemEnd is 4, the title is Fix and the rest Details.
	 * When that first part would exceed 255 characters the text is cut at 252 instead, the title
	 * gets three dots appended and the rest starts with three dots, untrimmed; a 300-character
	 * text without a newline yields a 255-character title and a 51-character rest.
	 */
	public BlockSplit splitTitleDescription()
	{
		final int pos = this.description.indexOf(10);
		int itemEnd = this.description.length();
		if(pos != -1)
		{
			itemEnd = pos + 1;
		}
		if(itemEnd > 255)
		{
			final String truncatedTitle = this.description.substring(0, 252) + "...";
			final String s = "..." + this.description.substring(252, this.description.length());
			return new BlockSplit(truncatedTitle, s);
		}
		final String title = this.description.substring(0, itemEnd);
		final String remains = this.description.substring(itemEnd);
		return new BlockSplit(title.trim(), remains.trim());
	}

	/**
	 * Set only by onAffirmation, so read it after the dialog was confirmed.
	 */
	@NotNull
	public RepoRevisionKey getSelectedPullRequest()
	{
		final RepoRevisionKey result = this.selectedPullRequest;
		return result;
	}

	@NotNull
	public List getReviewers()
	{
		// Read-only view of the list built in onAffirmation; before confirmation it is the empty
		// list from the constructor.
		final List result = Collections.unmodifiableList(this.reviewers);
		return result;
	}

	/**
	 * First looks for the target whose describe string equals the saved setting; failing that,
	 * takes a target in another repository whose revision equals the local branch. With several
	 * matches the set's iteration order decides, and null means nothing is preselected.
	 */
	@Nullable
	private RepoRevisionKey findDefaultPullRequest()
	{
		final String lastSelection = this.settings.getString(this.settingKey, "");
		for(final RepoRevisionKey pr : (Set<RepoRevisionKey>)this.pullRequests)
		{
			if(describe(pr).equals(lastSelection))
			{
				return pr;
			}
		}
		for(final RepoRevisionKey pr : (Set<RepoRevisionKey>)this.pullRequests)
		{
			if(!Objects.equals(pr.getRepo(), this.repo) && pr.getRevision().equals(this.localRepo))
			{
				return pr;
			}
		}
		return null;
	}

	/**
	 * Joins the repository display name and the revision title with a slash; this is the string
	 * the setting stores and matches.
	 */
	@NotNull
	private static String describe(final RepoRevisionKey pr)
	{
		return pr.getRepo().getDisplayName() + '/' + pr.getRevision().getTitle();
	}
}
