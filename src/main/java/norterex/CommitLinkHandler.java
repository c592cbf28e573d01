/*
 * Renders a commit's details into a rich text panel and handles the commit links it writes. The
 * header shows the short SHA as a copy link, the author line and links to parents; the body shows
 * the full id and links to children. Following a selectCommit link scans the table given to
 * setTable and selects the matching row, or warns when that commit isn't shown. The overridden
 * hooks that take Object cast to GraphRevision and forward to the typed methods.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitLinkHandler extends RichContentPanel {

  private RefTreePanel table;

  public CommitLinkHandler(
      @NotNull GravatarCache avatars,
      @NotNull TaskContext history,
      @NotNull DateFormats2 dates,
      @NotNull DialogParent windows) {

    super(avatars, history, dates, windows);
    // The number in each message is the zero-based position of the null parameter.
    if(avatars == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }
    if(history == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "1"));
    }
    if(dates == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "2"));
    }
    if(windows == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "3"));
    }
  }

  protected void onPaintRow(
      GraphRevision selectedView, CancelToken callback) {

    // no default implementation
  }

  protected void updateTitle(GraphRevision commit) {
    final LogEntry entry = commit.getLogEntry();
    if(entry == null) {
      return;
    }

    // A row without a log entry returns early and leaves the status as it was.
    updateStatus(entry.getEmail());
  }

  protected void appendCommitDetails(
      GraphRevision commit, TextAttributes h) {

    final LogEntry entry = commit.getLogEntry();
    if(entry == null) {
      return;
    }

    final ColorSpec dark =
        new ColorSpec("table.auxiliary.foregroundDark");

    // Each label is written at indent -1 and its value at indent 0; the same pair of calls frames
    // the "by " label below.
    h.setIndent(-1);
    h.appendColored("Commit ", dark);
    h.setIndent(0);

    final TextSource2 changes = entry.getRevision();
    final String id = changes.getValue();
    // The link text is the shortened SHA, while the copyCommit link carries the full revision
    // value after the question mark.
    h.appendLink(ShortSha.shortenSource(changes), "norterex://copyCommit?" + id);

    h.ensureTrailingNewlines(1);
    h.setIndent(-1);
    h.appendColored("by ", dark);
    h.setIndent(0);

    writePerson(entry.getAuthor(), entry.getEmail(), entry.getDate(), h);

    h.ensureTrailingNewlines(1);

    final List parents = commit.getParents();
    // The label is singular for exactly one parent and plural for two or more; with no parents, no
    // parent line is written.
    if(parents.size() > 0) {
      h.appendColored(parents.size() > 1 ? "parents " : "parent ", dark);
      appendParents(parents, h);
    }
  }

  protected void appendChildren(
      GraphRevision commit, TextAttributes h) {

    final LogEntry entry = commit.getLogEntry();
    if(entry == null) {
      return;
    }

    final String id = entry.getId();

    // A null id writes empty text; two trailing newlines then separate it from the children line.
    h.setText(TextUtils.nullToEmpty(id));
    h.ensureTrailingNewlines(2);

    final List children = commit.getChildren();
    if(children.size() > 0) {
      h.appendColored("children ", new ColorSpec("table.auxiliary.foregroundDark"));
      appendParents(children, h);
    }
  }

  protected String getCommitText(@NotNull GraphRevision commit) {
    if(commit == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }

    return null;
  }

  @Override
  public void openLink(@NotNull String key) {
    if(key == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }

    // Keys that commitIdFromSelectLink turns into an id select that commit here; every other key
    // goes to the superclass.
    final String id = commitIdFromSelectLink(key);
    if(id != null) {
      selectCommit(id);
      return;
    }

    super.openLink(key);
  }

  @Override
  @Nullable
  public String lookup(@NotNull String type) {
    if(type == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }

    // For select links the text names the commit, as "Select commit with SHA " followed by the id;
    // other keys fall back to the superclass.
    final String id = commitIdFromSelectLink(type);
    if(id != null) {
      return "Select commit with SHA " + id;
    }

    return super.lookup(type);
  }

  @Override
  protected void selectCommit(@NotNull String id) {
    if(id == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }

    // Linear scan in table order: the first row whose revision value equals id is selected, and
    // rows without a log entry are skipped. this.table is read directly, so setTable must have run
    // first.
    for(Object objects : this.table.getRows()) {
      final GraphRevision commit = (GraphRevision)objects;
      final LogEntry entry = commit.getLogEntry();
      if(entry == null || !Objects.equals(entry.getRevision().getValue(), id)) {
        continue;
      }

      this.table.select(commit);
      return;
    }

    // Reached only when no row matched; the warning goes through showWarningAsync with this
    // panel's uiContext.
    Dialogs.showWarningAsync(
        "Commit not found.",
        "Commit '" + id + "' is currently not displayed in the table.",
        null, false, this.uiContext);
  }

  /**
   * Must be called before any selectCommit link is followed, since selectCommit iterates this
   * table's rows.
   */
  public void setTable(RefTreePanel table) {
    this.table = table;
  }

  @NotNull
  public FocusGroupPanel getDetailsView(
      FocusTracker registry, PerspectiveManager perspectives) {

    final FocusGroupPanel tmp =
        this.createComponentHolder("details", HistoryTexts.detailsTitle(),
            registry, perspectives);

    if(tmp == null) {
      throw new IllegalStateException(String.format(
          "@NotNull method must not return null"));
    }

    return tmp;
  }

  private static void appendParents(
      @NotNull List parents, @NotNull TextAttributes h) {

    if(parents == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }
    if(h == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "1"));
    }

    // Keeps only entries with both a comparator and a log entry, so every entry in copy has the
    // non-null log entry the loop below needs.
    final List<GraphRevision> copy = new ArrayList<>(parents.size());
    for(Object object : parents) {
      final GraphRevision commit = (GraphRevision)object;
      if(commit.getComparator() != null &&
          commit.getLogEntry() != null) {

        copy.add(commit);
      }
    }

    // Sorting through CommitDateComparator makes the link order independent of the order
    // getParents or getChildren returned.
    copy.sort(new CommitDateComparator());

    if(copy.isEmpty()) {
      return;
    }

    for(Iterator i = copy.iterator(); i.hasNext(); ) {
      final LogEntry entry =
          Assertions.checkNotNull(((GraphRevision)i.next()).getLogEntry());

      final String id = entry.getRevision().getValue();
      final String linkId = "norterex://selectCommit?" + id;
      final String label = ShortSha.shortenSource(entry.getRevision());

      h.appendLink(label, linkId);

      // The separator is added only between links, so three parents render as "a, b, c" with no
      // trailing comma.
      if(i.hasNext()) {
        h.setLinkData(", ");
      }
    }
  }

  @Override
  protected String titleFor(@NotNull Object node) {
    if(node == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }

    return this.getCommitText((GraphRevision)node);
  }

  @Override
  protected void writeBody(Object row, TextAttributes h) {
    this.appendChildren((GraphRevision)row, h);
  }

  @Override
  protected void writeHeader(Object row, TextAttributes h) {
    this.appendCommitDetails((GraphRevision)row, h);
  }

  @Override
  protected void onContentSet(Object node) {
    this.updateTitle((GraphRevision)node);
  }

  @Override
  protected void fillContent(Object node, CancelToken callback) {
    this.onPaintRow((GraphRevision)node, callback);
  }
}
