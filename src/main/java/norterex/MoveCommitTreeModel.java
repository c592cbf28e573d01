package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MoveCommitTreeModel extends AbstractCommitPanel {
	private final RevisionCache repository;
	final MercurialViewContext taskRunner;
	private final GraphLogView commitTree;
	private HgRepositorySelection selection;

	public MoveCommitTreeModel(@NotNull RevisionCache repository, @NotNull DateFormatSource dateFormatSource,
				@NotNull MercurialViewContext taskRunner, @NotNull Settings settings, @NotNull WaitCursorManager wcm) {
		super(repository, new GraphTheme(), new GraphNodeStyle(), wcm);
		this.repository = repository;
		this.taskRunner = taskRunner;
		this.commitTree = new GraphLogView(dateFormatSource, settings);
		repository.addListener(this);
	}

	protected void moveCommit(@NotNull CommitRow sel1, @NotNull CommitRow sel2,
				boolean ascending, boolean multipleSelected, @NotNull OutputSource progressAccess) {
		Assertions.check(!multipleSelected);
		RepoState repoState = sel1.getBranch();

		Set<HgExtension> missing = new HashSet<HgExtension>(Arrays.asList(HgExtension.MQ, HgExtension.STRIP));
		MercurialActionBase.checkExtensionsEnabled(repoState, missing, "Move Commit", taskRunner, new MoveCommitTask(this, repoState, sel1, sel2, ascending, progressAccess));
	}

	@Override
	protected void attachView(@NotNull GraphPanel graphPanel) {
	}

	@Override
	protected List createRows(@NotNull CachedGraphPainter cache) {
		return commitTree.buildColumns(cache, false);
	}

	@Override
	protected void bindView(@NotNull GraphPanel graphPanel, @NotNull GraphLayout tree) {
		commitTree.attach(graphPanel, tree);
	}

	@NotNull
	protected String commitKey(@NotNull CommitRow commitRow) {
		String hash = (String) commitRow.getMessageResult().getFirst();
		Object file = commitRow.getCommitRef().getValue();
		return hash + "\u0000" + file;
	}

	@Override
	public void onFinished(@NotNull RepositoryRoot branch, @Nullable TextSource2 selection) {
		UiThread.checkNoSwtThread();
		repository.scheduleJournalUpdateAsync();
		UiThread.syncExecUnless(() -> refresh(selection, false), getTable());
	}

	@Override
	protected List itemsFor(UnixPath change) {
		Set nodes = selection.getSelectedSet();
		if (nodes.size() != 1) {
			return new ArrayList();
		}
		HgRepositoryNode node = (HgRepositoryNode) nodes.iterator().next();
		List<CommitRow> rows = new ArrayList<CommitRow>();
		List graph = repository.findStatus(node);
		if (graph == null) {
			return new ArrayList();
		}
		int i = 0;
		boolean beforeMerge = false;
		for (BranchRef ref : (List<BranchRef>) graph) {
			beforeMerge |= ref.getParent2() != null;
			rows.add(new CommitRow(ref, node, beforeMerge ? "Merge commits (or commits below) can't be modified" : null, i++));
		}
		for (int j = 0; j < rows.size() - 1; j++) {
			rows.get(j).setParent(rows.get(j + 1));
		}
		commitTree.invalidate();
		new SegmentLayout(new CommitNodeAdapter(this), new CommitRankComparator(this)).layout(rows);
		return rows;
	}

	@Override
	@NotNull
	public DialogParent getContext() {
		DialogParent owner = taskRunner.getDialogParent();
		return owner;
	}

	@Override
	@NotNull
	protected Set selectedKeys() {
		Set result = new HashSet();
		for (HgRepositoryNode node : (Set<HgRepositoryNode>) selection.getSelectedSet()) {
			result.add(node.getPath());
		}
		return result;
	}

	@Override
	@NotNull
	protected UnixPath currentFilter() {
		LocalChange result = selection.getShelfModel();
		if (result == null) {
			return UnixPath.ROOT;
		}
		return result.getModelPath();
	}

	@Override
	@Nullable
	protected Control createControl(@NotNull Composite composite) {
		ToolbarFactory tf = ToolbarFactory.forComposite(composite);
		tf.build(builder -> builder.addOptionsMenu(menu -> commitTree.addVisibleColumns(menu)));
		return tf.getControl();
	}

	protected void setLabel(@NotNull CommitRow changes, boolean selected, @NotNull TextAttributes attributes) {
		attributes.setLinkData(LogRow.truncate((String) changes.getMessageResult().getFirst()));
	}

	protected void visitIndex(@NotNull CommitRow row, int index, @NotNull TextAttributes attributes) {
	}

	@Override
	@NotNull
	protected RefPairSource createHandler() {
		return none -> Collections.emptyList();
	}

	public void setSelection(@NotNull HgRepositorySelection selection) {
		super.setRefreshSource(selection);
		this.selection = selection;
	}

	@NotNull
	public CommitList getRowModel() {
		return new CommitList(getSortedItems());
	}

	@Override
	protected void fillRowAt(@NotNull CommitNode2 node, int columnIndex, @NotNull TextAttributes attributes) {
		visitIndex((CommitRow) node, columnIndex, attributes);
	}

	@Override
	protected void fillRow(@NotNull CommitNode2 node, boolean selected, @NotNull TextAttributes attributes) {
		setLabel((CommitRow) node, selected, attributes);
	}

	@Override
	@NotNull
	protected String describe(@NotNull CommitNode2 node) {
		return commitKey((CommitRow) node);
	}

	@Override
	protected void handleChange(@NotNull CommitNode2 sel1, @NotNull CommitNode2 sel2, boolean ascending, boolean multipleSelected, @NotNull OutputSource progressAccess) {
		moveCommit((CommitRow) sel1, (CommitRow) sel2, ascending, multipleSelected, progressAccess);
	}
}
