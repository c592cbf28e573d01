/*
 * Shows, for the blame model's selected origin line, a tree of origin candidates and an optional
 * table of the files changed in the origin commit, stacked in a MultiPane. createControl must run
 * before the other methods, because it builds the widgets they use. updateFromModel pulls
 * candidates and files from the model and skips the rebuild when nothing changed. It fills both
 * widgets while updateDepth is raised, so their selection listeners do not echo the programmatic
 * selection back. User selections flow the other way through openSelectedOrigin into the model,
 * and switching sections sets the model's origin stage.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The 'Origin Candidates' view, listing the origin candidates of the selected blame line and the files changed in its commit.
 */
public class OriginCandidatesView implements Disposable
{
	private static final Logger2 log = LoggerFactory.getLogger("deepgit.commitfile");

	private final BlameModel blameModel;
	private final SettingsLookup uiContext;
	private final Settings preferences;
	private final ListenerList eventBus;

	private AbstractNodeTree candidatesTable;
	/**
	 * Counts programmatic updates in progress; while it is above zero, both selection listeners
	 * ignore events, so filling the widgets never writes a selection back to the model.
	 */
	private int updateDepth;
	/**
	 * These four fields snapshot the last values pulled from the model and are compared in
	 * updateFromModel to skip redundant rebuilds.
	 */
	private BlameLocation lastSelection;
	private SourcedPath lastCommit;
	private List lastCandidates;
	private List lastFiles;
	private CollapsiblePane candidatesPanel;
	private MultiPane.Section candidatesSection;
	/**
	 * Null while the files section is hidden; setFilesVisible adds or closes it, and updateTitle
	 * skips the files title when it is null.
	 */
	private MultiPane.Section filesSection;
	private MultiPane multiPane;
	/**
	 * Holds the files panel, kept so setFilesVisible can add it as a section later.
	 */
	private Composite filesParent;
	private CollapsiblePane filesPanel;
	private AcceleratorTable filesTable;

	public OriginCandidatesView(
			@NotNull BlameModel blameModel,
			@NotNull SettingsLookup uiContext,
			@NotNull Settings preferences,
			@NotNull ListenerList eventBus)
	{
		this.blameModel = blameModel;
		this.uiContext = uiContext;
		this.preferences = preferences;
		this.eventBus = eventBus;
	}

	@Override
	public boolean isDisposed()
	{
		// False until createControl has built the tree, then follows the tree's disposal.
		return candidatesTable != null && candidatesTable.isDisposed();
	}

	public Control createControl(Composite parent)
	{
		/*
		This view shows two parts:
		* origin candidates in the tree
		* changed files in the table
		 */
		multiPane = MultiPane.create(parent);
		// The candidates section is added first, so index 0 selects the candidate stage and any
		// other index selects the file stage.
		multiPane.addChangeListener(evt -> {
			blameModel.setOriginStage(multiPane.getSelectedIndex() == 0 ? SourceKind.candidate : SourceKind.file);
		});

		/*
		1. Candidates tree
		 */
		candidatesSection = multiPane.addSection("Origin Candidates");
		candidatesPanel = InlineHelpSupport.createHelpView(
				candidatesSection.getContent(),
				getCandidatesHelp(),
				"q.inlinehelp.originCandidatesView.visible",
				preferences,
				eventBus);

		candidatesTable = CommitListTree.createUnsorted(candidatesPanel.getBody(), true, new Point(200, 100), new OriginTooltipProvider());
		candidatesTable.setRootVisible(false);
		// Ignores selection events raised while updateFromModel is filling the tree.
		candidatesTable.addSelectionListener(() -> {
			if (updateDepth > 0)
			{
				return;
			}

			openSelectedOrigin();
		});

		final GridLayoutHelper grid1 = GridLayoutHelper.createGrid(candidatesPanel.getBody());
		grid1.addColumnGrow();
		grid1.addRowScaled();
		grid1.place(candidatesTable.getTree(), 0, 0);
		Layouts.setPreferredSize(candidatesPanel.getControl(), new Point(200, 100));

		/*
		2. Files table
		 */
		filesParent = multiPane.getContainer();

		// The files panel is built in the container but not yet added as a section;
		// setFilesVisible(true) adds it.
		filesPanel = InlineHelpSupport.createHelpView(
				filesParent,
				getFilesHelp(),
				"q.inlinehelp.originFilessView.visible",
				preferences,
				eventBus);

		filesTable = new AcceleratorTable(true, filesPanel.getBody());
		filesTable.setHeaderVisible(false);

		final FileChangeColumn fileNameColumn = new FileChangeColumn();
		filesTable.addColumn(fileNameColumn, true, 600);
		final DiffColorScheme modificationsFormatter = new DiffColorScheme();
		modificationsFormatter.applyLightDefaults();
		final ModificationsColumn modificationsColumn = new ModificationsColumn(modificationsFormatter);
		filesTable.addColumn(modificationsColumn, true, 150);
		filesTable.build();

		filesTable.setPreferredSize(new Point(200, 100));
		filesTable.sortBy(new SortOrderSpec[]{new SortOrderSpec("File", false)});
		// The column layout is bound to the originFiles settings.
		filesTable.bindColumnLayout(uiContext.getSettings("originFiles"));

		filesTable.addSelectionListener(() -> {
			if (updateDepth > 0)
			{
				return;
			}

			openSelectedOrigin();
		});

		final GridLayoutHelper grid2 = GridLayoutHelper.createGrid(filesPanel.getBody());
		grid2.addColumnGrow();
		grid2.addRowScaled();
		grid2.place(filesTable.getControl(), 0, 0);
		Layouts.setPreferredSize(filesPanel.getControl(), new Point(200, 100));

		return multiPane.getControl();
	}

	public void setFilesVisible(boolean visible)
	{
		// Adding only when no section exists and closing only when one does makes repeated calls
		// harmless; for example, two calls with true add a single section.
		if (visible && filesSection == null)
		{
			filesSection = multiPane.addSection(filesParent);
		}
		else if (!visible && filesSection != null)
		{
			filesSection.close();
			filesSection = null;
		}

		updateTitle();
	}

	/**
	 * Pulls information from the specified model.
	 *
	 * @param blameModel the model to use
	 */
	public void updateFromModel(BlameModel blameModel)
	{
		// Must be called on the SWT thread after createControl; it returns early once the tree is
		// disposed.
		UiThread.checkSwtThread();
		if (candidatesTable.isDisposed())
		{
			return;
		}

		final BlameLocation selection = blameModel.getOriginLinesMatch();
		final SourcedPath commitId = blameModel.getOriginCommitId();
		final List candidates = blameModel.getOriginCandidates();
		final List candidateFiles = blameModel.getOriginCandidateFiles();

		// Selection and commit are compared with equals and the lists by element identity; if all
		// four match, the widgets stay as they are.
		if (Objects.equals(selection, lastSelection)
				&& Objects.equals(commitId, lastCommit)
				&& CollectionUtils.sameElementsIdentity(candidates, lastCandidates)
				&& CollectionUtils.sameElementsIdentity(candidateFiles, lastFiles))
		{
			return;
		}

		log.info("Updating origin candidates view from model");
		lastSelection = selection;
		lastCommit = commitId;
		lastCandidates = candidates;
		lastFiles = candidateFiles;

		// The finally block restores the guard even if an update throws, so the listeners are
		// never left muted.
		updateDepth++;
		try
		{
			updateCandidates(blameModel);
			updateFiles(blameModel);
		}
		finally
		{
			updateDepth--;
		}

		updateTitle();
	}

	public boolean hasFocus()
	{
		return candidatesTable.getTree().isFocusControl() || filesTable.getTable().isFocusControl();
	}

	public void updateTitle()
	{
		// Titles stay untouched while the pane is expanded, or once the files section content is
		// disposed.
		if (multiPane.isExpanded() || (filesSection != null && filesSection.getContent().isDisposed()))
		{
			return;
		}

		// A non-negative progress means matching is still running. For example, 12 gives " (12
		// hunks processed" with an ellipsis and a closing parenthesis, 0 gives " (in progress)",
		// and a negative value falls through to the final titles.
		final int progress = blameModel.getOriginProgress();
		if (progress >= 0)
		{
			final String state;
			if (progress > 0)
			{
				state = " (" + DialogStrings.appendEllipsis(progress + " hunks processed") + ")";
			}
			else
			{
				state = " (in progress)";
			}

			candidatesSection.setTitle("Origin Candidates" + state);
			if (filesSection != null)
			{
				filesSection.setTitle("Files (in progress)");
			}
			return;
		}

		// 1. Candidates
		final BlameLocation match = blameModel.getOriginLinesMatch();
		final SourcedPath commit = blameModel.getOriginCommitId();

		final Integer line = match.getLine();
		if (match.getPath() == null || commit == null)
		{
			candidatesSection.setTitle("Origin Candidates");
		}
		else
		{
			final TextSource2 source = commit.getSource();

			candidatesSection.setTitle("Origin Candidates for line " + (line != null ? line + 1 + " " : "") + "of commit " + ShortSha.shortenSource(source));
		}

		// 2. Files of the commit
		if (filesSection == null)
		{
			// we're done for candidates only
			return;
		}

		final SourcedPath commitId = blameModel.getOriginCommitId();
		if (commitId != null)
		{
			filesSection.setTitle("Files changed in commit " + ShortSha.shortenSource(commitId.getSource()));
		}
		else
		{
			filesSection.setTitle("Files");
		}
	}

	private void updateCandidates(BlameModel blameModel)
	{
		final SourcedPath commitId = blameModel.getOriginCommitId();
		final List candidates = blameModel.getOriginCandidates();
		// Without a commit or a candidate list, the tree gets an empty root built for a null
		// source.
		if (commitId == null || candidates == null)
		{
			candidatesTable.setRoot(ChangeSubject.of((TextSource2) null));
			return;
		}

		final OriginKey inPlace;
		final OriginKey creation;
		final List similarities;
		final Set refMatches;

		final OriginKey selection = blameModel.getOriginCandidate();
		// tree node to select after the tree has been filled
		ChangeSubject selectedCandidate = null;

		/*
		Arrange data according to type
		 */
		{
			// Sorts candidates into buckets: reference matches go into a set, similarity matches
			// into a list, and for in-place and creation only the last one seen is kept.
			OriginKey lastInPlace = null;
			OriginKey lastCreation = null;
			final List lastSimilarities = new ArrayList();
			final Set lastRefMatches = new HashSet();
			for (Object item : candidates)
			{
				final OriginKey link = (OriginKey) item;
				final Change change = link.getOrigin();
				final ReferenceEntry refMatch = link.getCandidate();

				// A candidate that carries a reference entry counts as a reference match, whatever
				// its change type.
				if (refMatch != null)
				{
					lastRefMatches.add(refMatch);
					continue;
				}

				final ChangeMode mode = change.getType();
				if (mode == ChangeMode.IN_PLACE)
				{
					lastInPlace = link;
				}
				else if (mode == ChangeMode.CREATION)
				{
					lastCreation = link;
				}
				else
				{
					/*
					All remaining candidates are similarity matches
					 */
					Assertions.check(mode == ChangeMode.SIMILARITY);
					lastSimilarities.add(link);
				}
			}

			inPlace = lastInPlace;
			creation = lastCreation;
			similarities = lastSimilarities;
			refMatches = lastRefMatches;
		}

		/*
		Sort similarity matches
		 */
		{
			// Negating compareNullable sorts descending, so a candidate with higher similarity
			// comes before a lower one.
			similarities.sort((Comparator<OriginKey>) (line1, line2) -> {
				// --> highest first
				return -Comparisons.compareNullable(line1.getOrigin().getSimilarity(), line2.getOrigin().getSimilarity());
			});
		}

		/*
		Add top-level node
		 */
		final TextSource2 commitSource = commitId.getSource();
		final ChangeSubject root = ChangeSubject.of(commitSource);
		{
			// All three group nodes are created up front, but each is attached to the root only
			// when it gets children.
			final ChangeSubject similarRoot = ChangeSubject.of(commitSource, ChangeKind3.SIMILARITY);
			final ChangeSubject inPlaceRoot = ChangeSubject.of(commitSource, ChangeKind3.IN_PLACE);
			final ChangeSubject creationRoot = ChangeSubject.of(commitSource, ChangeKind3.CREATION);

			/*
			Add similarity and reference matches
			 */
			if (similarities.size() > 0 || refMatches.size() > 0)
			{
				for (Object similarity : similarities)
				{
					final OriginKey link = (OriginKey) similarity;
					final ChangeSubject child = ChangeSubject.of(commitSource, link);
					similarRoot.addChild(child);

					// The model's selected key is matched by identity, not equals.
					if (selection == link)
					{
						selectedCandidate = child;
					}
				}

				/*
				 Reference matches, sorted by owner name, not target of selection
				 */
				final List refMatchSorted = CollectionUtils.sortedCopy(refMatches, (Comparator<ReferenceEntry>) (o1, o2) -> Comparisons.compareNaturally(o1.getOwner().getName(), o2.getOwner().getName()));
				for (Object refMatch : refMatchSorted)
				{
					similarRoot.addChild(ChangeSubject.of(commitSource, (ReferenceEntry) refMatch));
				}

				root.addChild(similarRoot);
			}

			if (inPlace != null)
			{
				final ChangeSubject child = ChangeSubject.of(commitSource, inPlace);
				inPlaceRoot.addChild(child);

				root.addChild(inPlaceRoot);

				// The in-place child is chosen when no similarity child was selected or when it is
				// the model's choice, so whenever it exists it ends up selected unless a
				// similarity child already is.
				if (selectedCandidate == null || selection == inPlace)
				{
					selectedCandidate = child;
				}
			}
			if (creation != null)
			{
				final ChangeSubject child = ChangeSubject.of(commitSource, creation);
				creationRoot.addChild(child);

				root.addChild(creationRoot);

				// Because in-place fills the slot whenever it exists, creation can be selected
				// only when there is no in-place candidate, no similarity child was chosen, and
				// the model's key is this creation candidate.
				if (selectedCandidate == null && selection == creation)
				{
					selectedCandidate = child;
				}
			}
		}

		/*
		Display hint if matching was not done on blocks
		 */
		final OriginMatcher processedSet = blameModel.getOriginMatchSet();
		// A null matcher adds no note; only a non-block matcher triggers the hint.
		if (processedSet != null && !(processedSet instanceof BlockMatcher))
		{
			final ChangeSubject note = ChangeSubject.ofText("Similarity detection was only performed for single lines, some results may be omitted (View|Extend Lines to Blocks)");
			root.addChild(note);
		}

		/*
		Push to tree
		 */
		candidatesTable.setRoot(root);
		candidatesTable.setExpanded(root, true);
		// Expands each node returned by root.isGrouped(), so the candidates show without further
		// clicks.
		for (Object child : root.isGrouped())
		{
			candidatesTable.setExpanded((ChangeSubject) child, true);
		}

		/*
		We need to set the selection separately
		 */
		if (selectedCandidate != null)
		{
			// This runs while the caller still holds updateDepth raised, so the listener does not
			// call openSelectedOrigin.
			candidatesTable.setSelectedNode(selectedCandidate);
		}
	}

	private void updateFiles(BlameModel blameModel)
	{
		final List candidateFiles = blameModel.getOriginCandidateFiles();
		// A null file list clears the table.
		if (candidateFiles == null)
		{
			filesTable.setRows(Collections.emptyList());
			return;
		}

		final ConflictRegion selection = blameModel.getSelectedOriginFile();
		filesTable.setRows(candidateFiles);

		// Restricts the table selection to the model's file; with no model file, no selection is
		// applied here.
		if (selection != null)
		{
			filesTable.selectOnly(Collections.singleton(selection));
		}
	}

	private void openSelectedOrigin()
	{
		// Either widget's change pushes both selections: the tree's single candidate, or null, and
		// the table's selected row.
		final OriginKey selectedCandidate = getSelectedCandidate();
		blameModel.setOriginCandidate(selectedCandidate);
		blameModel.setSelectedOriginFile((ConflictRegion) filesTable.getSelectedRow());
	}

	@Nullable
	private OriginKey getSelectedCandidate()
	{
		final ChangeSubject singleSelection = (ChangeSubject) candidatesTable.getSingleSelection();
		// Without a single selected node the candidate is null; otherwise it is the node's filter
		// key.
		return singleSelection != null ? singleSelection.getFilter() : null;
	}

	@NotNull
	private static String getCandidatesHelp()
	{
		return "This view displays all /origin candidates/ for the selected line from the *Blame* view: If the selected line has not been modified\\/added in the *Blame* view commit itself, "
				+ "the *Appeared here* origin takes you to this commit. Otherwise, the *Changed in-place* entry shows the actual change. *Moved* entries denote possible moves. "
				+ "The selected origin candidate will be highlighted in the *Blame* view as well as the *Origin* view. "
				+ "To inspect changes of the origin candidate in greater detail, switch to the *Origins* perspective.";
	}

	@NotNull
	private static String getFilesHelp()
	{
		return "This view displays all files which have changed as part of the selected *Blame* line's commit. The selected file will be compared in the below view.";
	}
}
