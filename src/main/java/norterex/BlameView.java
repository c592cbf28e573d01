/*
 * Shows a file's blame as one row per blame line. Each row is an IndexedValue that holds its
 * position and the StateItem for that line. updateFromModel is the entry point. It compares the
 * model's path, line texts, blame lines, segments and segment sequence against what it last
 * loaded. It then does a full rebuild (rebuildRows), swaps values into the existing rows
 * (updateRows), or only restyles (refresh). A hover tooltip built by appendTooltip, and the
 * optional context and selection menus, all read the same row objects.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * Line-by-line blame display: each row wraps one StateItem by index, and a hover tooltip shows the
 * origin commit, merge path, replacement and added-line notes.
 */
public class BlameView extends ParentView {
	private static final Logger2 log = LoggerFactory.getLogger("deepgit.blame");
	/**
	 * Read once when the class loads, with true as the default. When it is false, appendTooltip
	 * adds nothing, so the tooltip is left with an empty builder.
	 */
	private static final boolean tooltipEnabled = SystemProps.getBooleanProperty("blame.tooltipEnabled", true);

	/**
	 * Width limit handed to MultiLineTooltip, taken from the blame.maxToolTipWidth system
	 * property.
	 */
	private static final int maxToolTipWidth = SystemProps.getIntProperty("blame.maxToolTipWidth", 10, 1000, 400);

	private final DiffLabelProvider renderer;
	private final RowColorProvider controller;

	final BlameColorScheme blameModel;

	/**
	 * Maps a path to the column model saved from getColumnModel, so a view state can be restored
	 * when that content is shown again.
	 */
	private final Map viewStates = new HashMap();
	private final MultiLineTooltip tooltip;

	/**
	 * Replaced by a new list on each rebuildRows. updateRows changes the IndexedValue objects in
	 * place instead. Every applyMarkers call receives this list.
	 */
	private List rows = new ArrayList();

	// the tree view
	AbstractRowPainter treeView;

	// the file displayed
	private SourcedPath currentPath;

	// last lines loaded
	private java.util.List lastLines;

	// line data for the above lines
	private java.util.List lastLineList;

	// blame loaded
	private Credentials lastBlame;

	// version of the last blame loaded
	private long lastVersion;

	public static BlameView create(final Composite parent, 
								   final BlameColorScheme model,
								   final DateFormatSource source, 
								   final ThemeColors2 theme) {
		return new BlameView(parent, model, source, theme);
	}

	/**
	 * @see #create
	 */
	private BlameView(final Composite parent, 
					  final BlameColorScheme model,
					  final DateFormatSource source, 
					  final ThemeColors2 theme) {
		// The renderer must exist before the RowColorProvider and initView that use it. treeView,
		// which the tooltip below needs, is only assigned in createContent.
		renderer = new DiffLabelProvider(parent, model);
		blameModel = model;
		controller = new RowColorProvider(this, renderer);
		initView(parent, renderer, theme);

		final TextEditorPane view = getView();

		// Clicking a sidebar stripe reveals that row's object in the pane and moves keyboard focus
		// to it.
		Assertions.checkNotNull(view.getSideBar()).addStripeListener(item -> {
			view.revealObject((IndexedValue) item, true);
			view.requestFocus();
		});

		tooltip = new MultiLineTooltip(treeView, maxToolTipWidth);
		// Maps the pointer's y position to a line and then to its row object. If either lookup
		// yields null, the listener returns without setting any content.
		tooltip.setListener(point -> {
			final Integer lineIndex = view.findLineAtPixel(point.y, true);
			if (lineIndex == null) {
				return;
			}

			final IndexedValue n = (IndexedValue) view.getLineObject(lineIndex);
			if (n == null) {
				return;
			}

			final StyledTextBuilder wl = new StyledTextBuilder();
			appendTooltip(n, wl, source);
			tooltip.setContent(wl);
		});

		tooltip.setDelay(10000);
	}

	@Override
	@NotNull
	protected MarkerControl createContent(@NotNull final Composite parent, @NotNull final TextEditorPane view) {
		// Keeps the adapter in treeView so that the menu, hyperlink, numbering and row-update
		// methods can reach it.
		treeView = new FilterTableAdapter(this, parent, view);
		//noinspection ConstantConditions
		return treeView;
	}

	/**
	 * A row can be selected only when its StateItem has a context line or a view. canSelect relies
	 * on this.
	 */
	protected boolean isBlameable(@NotNull final IndexedValue row) {
		final StateItem blame = (StateItem) row.getValue();
		return blame.getContext() != null || blame.getView() != null;
	}

	public void applyStyle(final HyperlinkListener callback) {
		treeView.addHyperlinkListener(callback);
	}

	public void attachContextMenu(final BlameMenuProvider listener) {
		// With no provider, no context menu is installed.
		if (listener == null)
			return;

		final Menu menu = new Menu(treeView);
		treeView.setMenu(menu);
		menu.addMenuListener(new BlameContextMenuListener(this, menu, listener));
	}

	public void attachSelectionMenu(final BlameMenuProvider listener) {
		final TextEditorPane view = getView();
		// The copy decorator is always added, even when no provider is given.
		view.addDecorator(CopySelectionMenuProvider.forView(view));

		if (listener == null)
			return;

		view.addDecorator((index, line, menu, builder) -> {
			final Point point = view.getValue();

			final java.util.List rows;
			if (point.x == point.y) {
				rows = new ArrayList(1);
				final IndexedValue n = (IndexedValue) view.getLineObject(index);
				if (n != null)
					rows.add(n);
			} else {
				final int start = view.getLineAtOffset(point.x);
				final int end = view.getLineAtOffset(point.y);
				rows = new ArrayList(end - start + 1);
				for (int i = start; i <= end; i++) {
					final IndexedValue n = (IndexedValue) view.getLineObject(i);
					if (n != null) {
						rows.add(n);
					}
				}
			}
			if (rows.isEmpty()) {
				return;
			}

			listener.fillMenu(builder, rows);
		});
	}

	public void setHighlightEnabled(final boolean enabled) {
		// Enabling passes Boolean.FALSE and disabling passes null. Colors and markers are then
		// reapplied, so the change shows at once.
		treeView.setNumbered(enabled ? Boolean.FALSE : null);

		final TextEditorPane view = getView();
		view.refreshColors();
		view.applyMarkers(rows, controller);
	}

 	public void refresh() {
		final TextEditorPane view = getView();
		view.reapplyStyle();
		view.applyMarkers(rows, controller);
		notifyListeners();
 	}

	public void updateFromModel(final BlameModel dp1) {
		// Before the model can switch files, saves the current column model under the current
		// path, but only if a blame is showing.
		if (isShowingBlame() && currentPath != null) {
			final RectBounds e = getColumnModel();
			viewStates.put(currentPath, e);
		}

		final java.util.List lines = dp1.getBlameLineTexts();
		final DockTreeNode content = dp1.getBlameContent();
		final java.util.List blameLines = dp1.getBlameLines();
		final Credentials e = dp1.getBlameSegments();
		final Integer integer = dp1.getBlameLinePosition().getLine();

		// lines is compared by reference, so a new list object forces a full rebuild even when its
		// contents are equal.
		if (!Objects.equals(dp1.getBlameLinePosition().getPath(), currentPath) || lines != lastLines) {
			log.debug("Updating blame view from model (lines changed)");

			// All three inputs are needed for a rebuild. Otherwise the view is emptied and
			// lastLines is cleared, so isShowingBlame turns false and currentPath is kept.
			if (lines != null && blameLines != null && e != null) {
				// Captured before lastLines is set at the end of this branch. Focus is then taken
				// only when the view goes from showing no blame to showing one.
				final boolean wasShowingBlame = isShowingBlame();
				setRedraw(true);
				rebuildRows(lines, blameLines, e);
				if (content != null) {
					final RectBounds e1 = (RectBounds) viewStates.remove(content.getStyle());
					// the stored view state is only restored when no line is to be selected
					if (integer == null && e1 != null) {
						setSortKey(e1, true);
					}
				}
				if (!wasShowingBlame && getView().isVisible()) {
					DpiUtil.focusIfNeeded(getView().getStyledText());
				}

				// currentPath and lastLines change only after a successful rebuild, so a later
				// call compares against the data that is actually displayed.
				currentPath = dp1.getBlameLinePosition().getPath();
				lastLines = lines;
			} else {
				setRedraw(false);
				rebuildRows(new ArrayList(), new ArrayList(), Credentials.empty());
				lastLines = null;
			}

		} else if (blameLines != null && (lastLineList != blameLines || lastBlame != e)) {
			// Same path and the same line list, but the blame lines or segments object changed.
			// Values are swapped into the existing rows, which needs the same row count.
			log.debug("Updating blame view from model (datas changed)");
			updateRows(blameLines, e);
		} else if (e != null && lastVersion != e.getSequence()) {
			// Only the segments' sequence number changed, so restyling and reapplying markers is
			// enough.
			log.debug("Updating blame view from model (data version changed)");
			refresh();
		}

		if (integer != null && integer != getSelectedRow()) {
			// A requested line is selected only when it differs from the current selection, in any
			// of the three branches.
			selectRow(integer);
		}

		// Recorded on every call, so the next call compares against this one. lastVersion becomes
		// 0 when there are no segments.
		lastLineList = blameLines;
		lastBlame = e;
		lastVersion = e != null ? e.getSequence() : 0;
	}

	/**
	 * Whether the view shows a blame, that is, the last model update brought lines.
	 */
	private boolean isShowingBlame() {
		return lastLines != null;
	}

	/**
	 * The index of the blame line that the given view row shows.
	 */
	public int getLineSlot(final int row) {
		// Maps a view row to its blame index. If the row has no item, the row number itself is
		// returned.
		final IndexedValue value = (IndexedValue) getItem(row);
		return value != null ? value.getIndex() : row;
	}

	public void setWhitespaceIgnored(final boolean ignored) {
		renderer.showChanges = ignored;
		refresh();
	}

	private void rebuildRows(final java.util.List list, final java.util.List blameLines, final Credentials e) {
		// Each IndexedValue stores its position i in blameLines, which getLineSlot later returns.
		rows = new ArrayList();
		for (int i = 0; i < blameLines.size(); i++) {
			final StateItem blame = (StateItem) blameLines.get(i);
			final IndexedValue n = new IndexedValue(i);
			n.setValue(blame);
			rows.add(n);
		}

		final TextEditorPane view = getView();
		// The items are set first, then treeView gets the raw blame lines and segments. Colors and
		// markers come after that, so they apply to the new rows.
		setItems(list, rows);
		treeView.setRows(blameLines, e);

		view.refreshColors();
		view.applyMarkers(rows, controller);
		notifyListeners();
	}

	private void updateRows(final java.util.List blameLines, final Credentials e) {
		final int rowCount = getItemCount();
		// A count mismatch throws, with the blame line count, the row list size and the item count
		// in the message, for example "120;118;118".
		if (blameLines.size() != rowCount) {
			throw new AssertFailedException(blameLines.size() + ";" + rows.size() + ";" + rowCount);
		}

		for (int i = 0; i < rowCount; i++) {
			final IndexedValue row = (IndexedValue) getItem(i);
			// Rows keep their identity and index; only the StateItem each one wraps changes.
			row.setValue((StateItem) blameLines.get(i));
		}

		treeView.setRows(blameLines, e);

		refresh();
		getView().applyMarkers(rows, controller);
		notifyListeners();
	}

	private void appendTooltip(final IndexedValue n,
							   final TextAttributes wk,
							   final DateFormatSource source) {
		final DateFormat df = source.getOptions().getDateTimeFormat();
		final StateItem d = (StateItem) n.getValue();
		final FileLine line = d != null ? d.getContext() : null;
		final Commit c = line != null ? line.getCommit() : null;
		final Commit c1 = line != null ? line.getOriginCommit() : null;
		// The tooltip needs both the line's commit and its origin commit. With either missing, or
		// tooltips disabled, nothing is appended.
		if (c == null || c1 == null || !tooltipEnabled) {
			return;
		}

		// The first block describes the origin commit: short id in bold, then the author date and
		// author when present.
		final GitCommitInfo info = c1.getCommitInfo();

		wk.setBold(true);
		wk.setLinkData(ShortSha.shortenSource(info.getCommitId()));
		wk.setBold(false);

		final Date authorDate = info.getAuthorDate();
		if (authorDate != null) {
			wk.setLinkData(" - ");
			wk.setLinkData(df.format(authorDate));
		}

		final String author = GitCommitInfo.getAuthorLabel(info);
		if (author != null) {
			wk.setLinkData(" - ");
			wk.setLinkData(author);
		}

		// Each section ends with two trailing newlines, so the sections are separated by a blank
		// line.
		wk.ensureTrailingNewlines(2);
		final Commit c2 = line.getOriginCommit();
		final SourcedPath kl1 = c.getSourcedPath();
		final SourcedPath kl2 = line.getSourcedPath();

		// show path if it differs from the path of the line's origin commit
		if (kl2 != null && !Objects.equals(kl2.getPath(), c2.getSourcedPath().getPath())) {
			wk.setLinkData("File path: ");
			wk.setBold(true);
			wk.setLinkData(PathUtils2.toRelativeString(kl2.getPath()));
			wk.setBold(false);
			wk.ensureTrailingNewlines(2);
		}

		// When the line's sourced path differs from the one of its commit, a merge note is shown
		// with that commit's short id, date and author.
		if (!Objects.equals(kl1, kl2)) {
			// line has been merged
			final GitCommitInfo info1 = c.getCommitInfo();

			wk.setBold(true);
			wk.setLinkData("(M)");
			wk.setBold(false);

			wk.setLinkData(" merged through ");

			wk.setBold(true);
			wk.setLinkData(ShortSha.shortenSource(info1.getCommitId()));
			wk.setBold(false);

			final Date date2 = info1.getAuthorDate();
			if (date2 != null) {
				wk.setLinkData(" - ");
				wk.setLinkData(df.format(date2));
			}

			final String author1 = GitCommitInfo.getAuthorLabel(info1);
			if (author1 != null) {
				wk.setLinkData(" - ");
				wk.setLinkData(author1);
			}

			wk.ensureTrailingNewlines(2);
		}

		// The replacement note needs a previous line that has a commit. The short form of that
		// commit's source is named.
		if (line.hasReplacement()) {
			final FileLine prevLine = line.getPreviousLine();
			final Commit c3 = prevLine != null ? prevLine.getCommit() : null;
			if (c3 != null) {
				wk.setBold(true);
				wk.setLinkData("(~)");
				wk.setBold(false);
				wk.setLinkData(" line replaces an older line at " + ShortSha.shortenSource(c3.getSourcedPath().getSource()) + ".");
				wk.ensureTrailingNewlines(2);
			}
		}

		// The added-line note is also shown only when the previous line has a commit.
		if (d.isFlagC()) {
			final FileLine prevLine = line.getPreviousLine();
			final Commit c3 = prevLine != null ? prevLine.getCommit() : null;
			if (c3 != null) {
				wk.setBold(true);
				wk.setLinkData("(+)");
				wk.setBold(false);
				wk.setLinkData(" line has been added (and is not replacing another line)");
				wk.ensureTrailingNewlines(2);
			}
		}

		// The commit message summary comes last. A blank summary is trimmed to null and skipped;
		// otherwise its newlines are normalized.
		String summary = TextUtils.trimToNull(TextSummary.summarizeLong(info.getMessage()));
		if (summary != null) {
			summary = TextUtils.normalizeNewlines(summary);
			wk.setLinkData(summary);
		}
	}

	/**
	 * Delegates to {@link BlameView#isBlameable(IndexedValue)}.
	 */
	@Override
	protected boolean canSelect(@NotNull final Object row) {
		return isBlameable((IndexedValue) row);
	}
}
