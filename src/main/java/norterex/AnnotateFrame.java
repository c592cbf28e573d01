/*
 * Hosts an annotate window for one file revision. The constructor gathers services and settings
 * and subscribes to text-preference changes. createContent builds the column host with a document
 * column and an optional line-history column, onCreate builds the actions, and initShell loads the
 * layout and registers selection models with the pane host. onDisposed undoes all of this.
 * Subclasses supply the content and the per-line actions. When a details table exists, onRefresh
 * rebuilds the selected line's history by walking the commit list backward and forward from the
 * commit that owns the line.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AnnotateFrame extends ContentFrame implements CommitHolder {
	private static final Logger2 LOG;
	final AnnotateTextFormatter textRenderer;
	final AnnotateSettings settings;
	final ServiceLocator session;
	final String path;
	final boolean lineHistory;
	/**
	 * A single tracker is passed to both column panels.
	 */
	private final FocusTracker columnProvider = new FocusTracker();
	private final HistoryCommands settingKeys = new HistoryCommands();
	private final KeyStrokeMapping menuProvider;
	final Changeset revision;
	final CommitGraph2 history;
	final EditorSettings highlighter;
	final DateFormat dateFormat;
	final TaskRunner3 toolbar;
	private final PathListener settingsListener;
	/**
	 * Set in createContentPanel; initShell, onCreate and onDisposed all dereference it, so that
	 * method must run before them.
	 */
	private AnnotateColumns columns;
	ObjectListField panel;
	AnnotateView view;
	/**
	 * Stays null when the frame has no details table; initShell, onDisposed and onRefresh all
	 * check for that.
	 */
	DetailsTable blame;
	AnnotateContent annotateContent;
	AnnotatedCommit selectedCommit;

	protected abstract AnnotateContent createContent(@NotNull HistoryCommands commands, @NotNull AnnotateSettings settings, @NotNull AnnotateView view, @Nullable DetailsTable details, @NotNull EditorSettings highlighter, @NotNull HistoryModel2 model, @NotNull AnnotateColumns columns, TaskRunner3 toolbar, @NotNull KeyStrokeMapping keys, @NotNull TaskScheduler scheduler, @NotNull DialogParent parent);

	@Nullable
	protected abstract UiAction createBlame(@NotNull Changeset revision, @NotNull LineHistoryEntry line, @NotNull AnnotateSettings settings, @NotNull TaskRunner3 toolbar);

	@Nullable
	protected abstract UiAction createMenu(@NotNull Changeset revision, @NotNull LineHistoryEntry line);

	protected AnnotateFrame(@NotNull Changeset revision, @NotNull KeyStrokeMapping keys, CommitGraph2 history, String title, ServiceLocator session, @NotNull String path, boolean lineHistory) {
		super(session.getFrameContext().getFrameManager(), "annotate");
		if (revision == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (keys == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (path == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		} else {
			this.revision = revision;
			this.menuProvider = keys;
			this.history = history;
			this.session = session;
			this.path = path;
			this.lineHistory = lineHistory;
			this.dateFormat = session.getDateFormatSource().getOptions().getDateFormat();
			this.textRenderer = new AnnotateTextRenderer(this, this.dateFormat, true, revision.getRepoPath());
			// The runner reports to no-op progress sinks; the listener added next switches
			// settings active on start and inactive on stop.
			this.toolbar = new TaskRunner3(ProgressMonitor.NO_OP, ProgressListener.NO_OP2, new ControlShellTask(this, this.getRepository()));
			this.toolbar.addListener(new AnnotateFocusListener(this));
			this.highlighter = EditorSettings.copy(this.session.createCompareEditorSettings().getTextSettings());
			this.settings = new AnnotateSettings();
			this.highlighter.setShowLineNumbers(true);
			this.setTitle(title);
			this.settingsListener = new AnnotateSettingsListener(this);
			// The listener is removed in onDisposed; without that the event bus would keep
			// refreshing a disposed frame's view.
			session.getEventBus().addListener("settings.preferences.textcomponents", this.settingsListener);
		}
	}

	@Override
	protected final void onCreate(Shell shell) {
		// toolbar fills both the task-runner and the scheduler parameter; view must already be
		// set, because the content and createView dereference it.
		this.annotateContent = this.createContent(this.settingKeys, this.settings, this.view, this.blame, this.highlighter, this.session.getHistoryModel(), this.columns, this.toolbar, this.menuProvider, this.toolbar, this.getRepository());
		this.annotateContent.attach();
		this.view.setListener(this.annotateContent.createView(this.view));
		// The menu bar needs the content's actions, so it is built once they exist.
		this.selectContent(shell);
	}

	protected final void selectContent(@NotNull Shell shell) {
		if (shell == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			this.annotateContent.select(this);
		}
	}

	@Override
	@Nullable
	protected final Control createButtonBar(@NotNull Shell shell) {
		if (shell == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			return null;
		}
	}

	@Override
	protected final void initShell(@NotNull Shell shell) {
		if (shell == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			super.initShell(shell);
			// The column host exists by now because createContentPanel ran; the layout loaded here
			// is saved back in onDisposed.
			this.columns.loadLayout();
			this.session.getPaneHost().addGroup(this.view.getSelectionModel());
			if (this.blame != null) {
				this.session.getPaneHost().addGroup(this.blame.getSelectionModel());
			}

		}
	}

	@Override
	protected void onOpen() {
		super.onOpen();
		this.view.refresh();
	}

	@Override
	protected final void onDisposed() {
		// Teardown reverses setup: save the layout, drop the preference listener, unregister the
		// selection groups, detach the content and flush pending tasks before the base class
		// disposes.
		this.columns.saveLayout();
		this.session.getEventBus().removeListener(this.settingsListener);
		if (this.blame != null) {
			this.session.getPaneHost().removeGroup(this.blame.getSelectionModel());
		}

		this.session.getPaneHost().removeGroup(this.view.getSelectionModel());
		this.annotateContent.detach();
		this.toolbar.flush();
		super.onDisposed();
	}

	@Override
	@Nullable
	public final AnnotatedCommit getCommit() {
		return this.view.getSelectedObject();
	}

	@NotNull
	protected final Composite createContentPanel(@NotNull Composite panel) {
		if (panel == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			this.columns = new AnnotateColumns(panel, this.session.getHistoryModel(), this.lineHistory);
			this.columns.addPanel(this.createDocumentColumn(this.columnProvider));
			// Adds the panel under the same flag that makes AnnotateColumns include it in the
			// default layout.
			if (this.lineHistory) {
				this.columns.addPanel(this.createLineHistoryColumn(this.columnProvider));
			}

			Composite composite = this.columns.getComposite();
			if (composite == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			} else {
				return composite;
			}
		}
	}

	public final Changeset getRevision() {
		return this.revision;
	}

	public void selectLine(int index) {
		this.view.select(index);
	}

	private FocusGroupPanel createDocumentColumn(FocusTracker provider) {
		return new CompareTab(this, "document", AnnotateTexts.getDocumentTitle(), provider);
	}

	/**
	 * Does nothing without a details table; a null selected line produces an empty history model.
	 */
	final void onRefresh() {
		LineHistoryEntry line = this.view.getSelectedLine();
		if (this.blame != null) {
			LineHistoryModel lineHistoryModel = buildLineHistory(line, this.history, this.dateFormat, this.path);
			this.blame.selectItem(lineHistoryModel, line, this.revision.getName());
		}

	}

	@NotNull
	private FocusGroupPanel createLineHistoryColumn(FocusTracker provider) {
		LineHistoryTab tab = new LineHistoryTab(this, "line-history", AnnotateTexts.getLineHistoryTitle(), provider);
		if (tab == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		} else {
			return tab;
		}
	}

	UiAction createCopyShaMenu(List delegate) {
		return new CopySubjectsAction(this, "Copy SHA", delegate);
	}

	UiAction createCopyDetailsMenu(List delegate) {
		return new CopyDetailsAction(this, "Copy Details", delegate);
	}

	/**
	 * Maps a line range from one commit to another; falls back to the top if the start line cannot be mapped.
	 */
	@NotNull
	ScrollMarker translateRange(@NotNull ScrollMarker marker, @NotNull AnnotatedCommit from, @NotNull AnnotatedCommit to) {
		if (marker == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (from == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (to == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (!(marker instanceof LineRangeMarker)) {
			if (marker == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			} else {
				return marker;
			}
		} else {
			LineRangeMarker range = (LineRangeMarker) marker;
			Integer start = this.history.findColumn(range.getStartLine(), from, to);
			if (start == null) {
				marker = AnnotateView.SCROLL_TOP;
				if (marker == null) {
					throw new IllegalStateException(String.format("@NotNull method must not return null"));
				} else {
					return marker;
				}
			} else {
				int startLine = start.intValue();
				Integer end = this.history.findColumn(range.getEndLine(), from, to);
				// An end line that cannot be mapped collapses the range to its start: a start that
				// maps to 15 with no mapping for the end gives the range 15 to 15.
				int endLine = end != null ? end.intValue() : startLine;
				range = new LineRangeMarker(startLine, endLine);
				if (range == null) {
					throw new IllegalStateException(String.format("@NotNull method must not return null"));
				} else {
					return range;
				}
			}
		}
	}

	final HyperlinkListener createHoverProvider() {
		return new HyperlinkHandler(this);
	}

	/**
	 * Builds the history of the given line, newest entry first.
	 */
	private static LineHistoryModel buildLineHistory(@Nullable LineHistoryEntry line, @NotNull CommitGraph2 history, @NotNull DateFormat dateFormat, @NotNull String path) {
		if (history == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (dateFormat == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (path == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		} else if (line == null) {
			// A null line, or one without a traced annotate line, yields an empty model.
			return new LineHistoryModel(Collections.emptyList(), dateFormat);
		} else {
			List commits = history.getItems();
			AnnotateLine trace = line.getLine();
			if (trace == null) {
				return new LineHistoryModel(Collections.emptyList(), dateFormat);
			} else {
				// index is the position of the commit that owns the traced line, and the check
				// expects that commit to be in the list.
				int index = commits.indexOf(history.ownerOf(trace));
				Assertions.check(index >= 0);
				ArrayList entries = new ArrayList();
				AnnotateLine current = trace;

				int position;
				// Walks toward lower indices while the line is tracked. A candidate counts only if
				// mapping it back into the current line's owning commit returns that same line, so
				// a one-sided match ends the walk.
				for (position = index - 1; position >= 0 && current.isTracked(); --position) {
					AnnotateLine previous = history.findCandidate(current, (AnnotatedCommit) commits.get(position));
					if (previous == null || history.findCandidate(previous, history.ownerOf(current)) != current) {
						break;
					}

					// The same line object means the line is unchanged in that commit, so nothing
					// is recorded and the walk goes on.
					if (previous != current) {
						current = previous;
						entries.add(previous.formatWith(path));
					}
				}

				// Adds a boundary entry below the oldest matched line. If its commit, or its
				// fallback commit, sits at index 3, then commit 2 is added as the commit before
				// the line appeared. At index 0 a repository-creation entry is added instead.
				position = commits.indexOf(current.getCommit() != null ? current.getCommit() : current.getFallbackCommit());
				if (position > 0) {
					entries.add(new LineHistoryEntry((AnnotatedCommit) commits.get(position - 1), null, "<commit before line was added (or modified in a way it couldn't be matched anymore)>", null));
				} else {
					entries.add(new LineHistoryEntry(null, null, "<repository creation>", null));
				}

				// Entries were collected in falling index order, so reversing puts the boundary
				// first and the rest rising up to the selected line appended next.
				Collections.reverse(entries);
				entries.add(line);
				current = trace;

				// The forward walk uses the same mutual-match rule and also stops at a candidate
				// that is not tracked.
				for (position = index + 1; position < commits.size(); ++position) {
					AnnotateLine next = history.findCandidate(current, (AnnotatedCommit) commits.get(position));
					if (next == null || history.findCandidate(next, history.ownerOf(current)) != current || !next.isTracked()) {
						break;
					}

					if (next != current) {
						current = next;
						entries.add(next.formatWith(path));
					}
				}

				// If the last matched line's fallback commit is not the final commit, the next one
				// is recorded: with 10 commits and position 6, commit 7 is added as the commit
				// after removal.
				position = commits.indexOf(current.getFallbackCommit());
				if (position < commits.size() - 1) {
					entries.add(new LineHistoryEntry((AnnotatedCommit) commits.get(position + 1), null, "<commit after line has been removed>", null));
				}

				// Reversing the whole list makes it run from the highest commit index down to the
				// lowest.
				Collections.reverse(entries);
				return new LineHistoryModel(entries, dateFormat);
			}
		}
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			// The panel comes from createContentPanel, which also creates the column host that
			// later lifecycle methods use.
			Composite composite = this.createContentPanel(parent);
			if (composite == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			} else {
				return composite;
			}
		}
	}

	static {
		LOG = LoggerFactory.getLogger("norterex.annotate.frame");
	}
}
