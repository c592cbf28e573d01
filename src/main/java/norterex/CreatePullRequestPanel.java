/*
 * A dialog where the user picks a target repository and branch, types the title and description in
 * a single text area, and may list reviewers. createContent builds the widgets, sorts the targets
 * with TargetComparator and preselects a saved or guessed target. checkEditor rejects the text
 * area while it is empty. onAffirmation copies the entries into fields and saves the chosen target
 * under a key for the source repository. The getters read those fields, so they only have meaning
 * after affirmation.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CreatePullRequestPanel extends ValidatedDialog implements EditorChecker {
	private static final Logger2 LOG = LoggerFactory.getLogger("bitbucket.pr.create");

	private final Set targets;
	private final BitbucketRepositoryId repository;
	private final BranchName branch;
	private final Settings settings;
	/**
	 * Built as "bitbucket.<owner>.<name>" from the source repository, for example
	 * "bitbucket.team.web", so each source repository remembers its own last target.
	 */
	private final String settingKey;
	private ObjectListField parentPicker;
	private TextAreaField contentField;
	private TextEntryField peersField;
	private RepoRevisionKey parent;
	private String contentText;
	/**
	 * Starts empty so that getReviewers returns an empty list before affirmation.
	 */
	private List reviewers = new ArrayList<>();


	public CreatePullRequestPanel(@NotNull Set targets, @NotNull BranchName branch, @NotNull BitbucketRepositoryId repository, @NotNull WindowStateProvider windowState, @NotNull Settings settings, @NotNull DialogParent parent) {
		super(268437616,
			   "Create a Pull Request",
				"Send pull request to another repository or branch.",
				parent);
		this.targets = targets;
		this.repository = repository;
		this.branch = branch;
		this.settings = settings;
		this.settingKey = "bitbucket." + repository.requireOwner() + "." + repository.getName();
		setTitle(Messages.create(BitbucketTerms.pullRequestNames));
		affirmativeAction().setName(Messages.create());
		setSettings("bitbucket.createPullRequest", 500, windowState);
	}


	@NotNull
	@Override protected Control createContent(@NotNull Composite parent) {
		Composite content = WidgetFactory.createOutlinedComposite(parent);

		this.parentPicker = new TargetPicker(this, branch.getTitle()  +" \u21d2", content);
		parentPicker.setItems(CollectionUtils.sortedCopy(targets, new TargetComparator(this)));

		// When no target is saved or guessed, the picker keeps its default selection.
		RepoRevisionKey saved = findSavedTarget();
		if(saved != null) {
			parentPicker.select(saved);
		}

		this.contentField = new TextAreaField("Title and Description", true, content);
		contentField.setPreferredSize(new Point(300, 75));
		// Registering the field here is what makes checkEditor run against it.
		getLog().registerCheckingEditor(contentField, this);

		this.peersField = new TextEntryField("Reviewers (optional)", false, content);

		parentPicker.accept(this.layout);
		contentField.applyStyle(this.layout);
		peersField.applyStyle(this.layout);

		GridLayoutHelper annex = GridLayoutHelper.gridFor(peersField);

		GridLayoutHelper layout = GridLayoutHelper.createGrid(content);

		layout.addColumnScaled();
		layout.addColumnPadding();
		layout.addColumnGrow();

		layout.placeItem(parentPicker.getWidget(), layout.addRowFixed(), 0);

		layout.addSectionGapRow();
		layout.placeFull(contentField.getLabelControl(), layout.addRowFixed(), 0, 1, 3, true, true, true, false);

		layout.addColumnFixed();
		layout.placeSpan(contentField.getLayoutControl(), layout.addRowScaled(), 0, 1, 3);

		layout.addColumnFixed();
		layout.placeGridSpan(annex, layout.addRowFixed(), 0, 1, 3);

		layout.addColumnFixed();
		// The wrap width is scaled by the DPI factor, so the hint keeps the same apparent width on
		// scaled displays.
		int spaceWidth = 400 * DpiUtil.getDpiFactor(content);
		layout.placeSpan(
			TextControls.createWrappedLabel("Enter a comma-separated list of Bitbucket usernames.",
				UiThread.getEventQueue().getDefaultFont(), spaceWidth, content),
			layout.addRowFixed(), 0, 1, 3);

		return content;
	}

	@Override
	public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
		// Only the text area is checked, because the reviewers field is optional.
		if((editor == contentField) && (contentField.getTextOrNull() == null)) {
			throw new ValidationException2();
		}
	}

	@Override protected void onAffirmation() {
		// checkEditor has already rejected empty content, so the null check here holds the rule
		// that content is present.
		this.contentText = Assertions.checkNotNull(this.contentField.getTextOrNull());
		// The field is split on commas, semicolons and spaces. The loop below then drops any null
		// or empty entries the split yields.
		this.reviewers = new ArrayList<>(TextUtils.splitWithDelimiters(peersField.getRequiredText(), ",; ", false));
		Iterator it = reviewers.iterator();
		while(it.hasNext()) {
			if ( TextUtils.isNullOrEmpty((String) it.next()) ) { it.remove(); }
		}
		this.parent = (RepoRevisionKey)parentPicker.getSelectedItem();
		// This stores the target as "<display name>/<branch title>" so the next dialog for this
		// repository can preselect it.
		settings.setString(settingKey, targetKey(this.parent));
		super.onAffirmation();
	}

	@Override protected void focusFirstControl() {
		contentField.focus();
	}

	/**
	 * The first line becomes the title and the rest the description. For "Fix crash\nDetails", the
	 * newline is at 9, so prefixEnd is 10, the title is "Fix crash" and the description is
	 * "Details". Text with no newline becomes the whole title with an empty description. If the
	 * first line, newline included, runs past 255 chars, the text is cut at 252 without trimming.
	 * A 300-char single line gives a 255-char title ending in "..." and a description of "..."
	 * plus the last 48 chars.
	 */
	public BlockSplit getTitleAndDescription() {
		int newline = contentText.indexOf('\n');
		int prefixEnd = (newline != -1) ? (newline + 1) : contentText.length();
		// manual truncation should put an ellipsis on it.
		if ( prefixEnd > 255 ) {
			String title = contentText.substring(0, 252)+"...";
			String description = "..."+contentText.substring(252, contentText.length());
			return new BlockSplit(title, description);
		} else {
			String title = contentText.substring(0, prefixEnd).trim();
			String description = contentText.substring(prefixEnd).trim();
			return new BlockSplit(title, description);
		}
	}

	@NotNull
	public RepoRevisionKey getTarget() {
		return this.parent;
	}

	@NotNull
	public List getReviewers() {
		// Returns a read-only view, so callers cannot change the panel's list.
		return Collections.unmodifiableList(this.reviewers);
	}

	/**
	 * @return the best guess at the default target.
	 */
	@Nullable
	private RepoRevisionKey findSavedTarget() {
		// The first pass looks for the exact saved key. Failing that, the second pass takes the
		// first target in a different repository whose revision equals the source branch. Which
		// one wins depends on the set's iteration order.
		String key = settings.getString(settingKey, "");
		if (LOG.isDebugEnabled()) {
			LOG.debug("stored value "+key);
		}
		for(RepoRevisionKey target : (Set<RepoRevisionKey>) targets) {
			String k = targetKey(target);
			LOG.debug("target: "+k);
			if(k.equals(key)) {
				return target;
			}
		}
		for(RepoRevisionKey target : (Set<RepoRevisionKey>) targets) {
			if(!Objects.equals(target.getRepo(), repository) && target.getRevision().equals(branch)) {
				return target;
			}
		}
		return null;
	}

	@NotNull
	private static String targetKey(RepoRevisionKey target) {
		// The same format is used both to save and to match keys, so changing it makes previously
		// saved choices stop matching.
		return target.getRepo().getDisplayName()+'/'+target.getRevision().getTitle();
	}
}
