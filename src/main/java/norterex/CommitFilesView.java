/*
 * Shows the files changed in the commit that the BlameModel currently targets, in a sortable,
 * checkable table under a collapsible help panel. Picking a row writes it back to the model as the
 * commit file. updateFromModel pulls the targets out of the model and refills the table only when
 * they change. updateDepth stops selections made during that refill from echoing back into the
 * model. createControl must run before updateFromModel, because the update methods use the table
 * and section title that it creates.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class CommitFilesView implements Disposable {
	private static final Logger2 LOG = LoggerFactory.getLogger("deepgit.commitfile");
	private final BlameModel model;
	private final SettingsLookup actions;
	private final Settings settings;
	private final ListenerList theme;
	private AcceleratorTable fileTable;
	/**
	 * Above zero while the table is being refilled, so that the selection listener ignores the
	 * changes it sees.
	 */
	private int updateDepth;
	/**
	 * Cache of the last commit target and whether it matched the log target, so a repeated update
	 * with the same values does no work.
	 */
	private CompareKey lastCommit;
	private boolean hasCommit;
	private TextOptions pendingModel;
	private CollapsiblePane helpPanel;
	private MultiPane.Section panelTitle;

	public CommitFilesView(@NotNull BlameModel model, @NotNull SettingsLookup actions, @NotNull Settings settings, @NotNull ListenerList theme) {
		this.model = model;
		this.actions = actions;
		this.settings = settings;
		this.theme = theme;
	}

	@Override
	public boolean isDisposed() {
		// Reports false until createControl has built the table.
		return this.fileTable != null && this.fileTable.isDisposed();
	}

	public Control createControl(Composite composite) {
		MultiPane holder = MultiPane.create(composite);
		this.panelTitle = holder.addSection("Files");
		this.helpPanel = InlineHelpSupport.createHelpView(this.panelTitle.getContent(), getHelpText(), "q.inlinehelp.commitFilesView.visible", this.settings, this.theme);
		this.fileTable = new AcceleratorTable(true, this.helpPanel.getBody());
		this.fileTable.enableCheck();
		this.fileTable.addColumn(new FileChangeColumn(), true, 600);
		DiffColorScheme colorScheme = new DiffColorScheme();
		colorScheme.applyLightDefaults();
		this.fileTable.addColumn(new ModificationsColumn(colorScheme), true, 150);
		this.fileTable.build();
		this.fileTable.setPreferredSize(new Point(200, 100));
		this.fileTable.sortBy(new SortOrderSpec[]{new SortOrderSpec("File", false)});
		this.fileTable.bindColumnLayout(this.actions.getSettings("commitFiles"));
		// Selection changes made while filling the table are not passed on to the model.
		this.fileTable.addSelectionListener((RowSelectionListener) () -> {
			if (this.updateDepth <= 0) {
				this.selectFile();
			}
		});
		GridLayoutHelper grid = GridLayoutHelper.createGrid(this.helpPanel.getBody());
		grid.addColumnGrow();
		grid.addRowScaled();
		grid.place(this.fileTable.getControl(), 0, 0);
		Layouts.setPreferredSize(this.helpPanel.getControl(), new Point(200, 100));
		return holder.getControl();
	}

	/**
	 * Must run on the SWT thread and returns quietly once the table is disposed.
	 */
	public void updateFromModel(BlameModel blameModel) {
		UiThread.checkSwtThread();
		if (!this.fileTable.isDisposed()) {
			CompareKey logTarget = blameModel.getLogTargetOrNull();
			CompareKey commitTarget = blameModel.getCommitTarget();
			// Objects.equals treats two null targets as equal, so a model with neither target
			// counts as having a commit.
			boolean equals = Objects.equals(logTarget, commitTarget);
			// Example: on the first call hasCommit is false, so matching targets (equals = true)
			// always trigger a refresh; a later call with the same commit target and match result
			// skips everything, the title included.
			if (equals != this.hasCommit || !Objects.equals(commitTarget, this.lastCommit)) {
				LOG.debug("Updating commit view from model");
				this.lastCommit = commitTarget;
				this.hasCommit = equals;
				this.pendingModel = this.pendingModel;
				// Incremented around the fill, with the decrement in finally, so a failing fill
				// still re-enables the selection listener.
				this.updateDepth++;

				try {
					// When the log and commit targets differ, the rows are left as they were and
					// only the title changes, to "in progress".
					if (equals) {
						this.fillFiles(blameModel);
					}
				} finally {
					--this.updateDepth;
				}

				this.updateTitle();
			}
		}
	}

	private void fillFiles(BlameModel blameModel) {
		List list = blameModel.getCommitFiles();
		// A null file list clears the table.
		if (list == null) {
			this.fileTable.setRows(Collections.emptyList());
		} else {
			ConflictRegion commitFile = blameModel.getCommitFile();
			this.fileTable.setRows(list);
			if (commitFile != null) {
				// The model's current commit file is selected again after the rows are replaced;
				// updateDepth keeps this from being written back.
				this.fileTable.selectOnly(Collections.singleton(commitFile));
			}

		}
	}

	private void selectFile() {
		// Writes whatever row is selected in the table, cast to ConflictRegion, into the model's
		// commit file.
		this.model.setCommitFile((ConflictRegion) this.fileTable.getSelectedRow());
	}

	private void updateTitle() {
		if (!this.hasCommit) {
			this.panelTitle.setTitle("Files (in progress)");
		} else {
			// Reads the path from the model's commit target, not from lastCommit; a null path
			// falls back to the plain "Files" title.
			TextSource2 source = this.model.getCommitTarget().getPath();
			if (source != null) {
				this.panelTitle.setTitle("Files changed in commit " + ShortSha.shortenSource(source));
			} else {
				this.panelTitle.setTitle("Files");
			}

		}
	}

	@NotNull
	private static String getHelpText() {
		return "This view displays all changes for the selected commit from the *Navigation* view. The selected file will be compared in the below view.";
	}
}
