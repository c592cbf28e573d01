/*
 * Column set for the graph log view. It creates the SHA, branch, revision, author and date columns
 * once, and returns them in display order together with the graph painter supplied by the caller.
 * It also adds popup-menu options for the author style and for showing the author only when it
 * changes. AuthorColumn and DateColumn keep a reference to this view and read those options back
 * from it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GraphLogView extends ColumnSet {
  private final ObjectIdCell shaColumn;
  private final RefNameColumn branchColumn;
  private final RevisionColumn revisionColumn;
  private final AbbreviatingLabelPainter authorColumn;
  private final DateCell dateColumn;

  public GraphLogView(@NotNull DateFormatSource cachedRepo, @NotNull Settings store) {
    super("log.hg", store);
    shaColumn = new ObjectIdCell();
    branchColumn = new RefNameColumn();
    revisionColumn = new RevisionColumn();
    authorColumn = new AuthorColumn(this);
    dateColumn = new DateColumn(this, cachedRepo);
  }

  @Override
  public void addVisibleColumns(MenuBuilder popupMenu) {
    super.addVisibleColumns(popupMenu);
    popupMenu.refreshDirty();
    popupMenu.addNonDefault(new OptionSelectAction("Show Compact Author", AuthorStyle.compact, this));
    popupMenu.addNonDefault(new OptionSelectAction("Show Full Author", AuthorStyle.full, this));
    popupMenu.addNonDefault(new OptionSelectAction("Show Full Author With Email", AuthorStyle.withEmail, this));

    popupMenu.refreshDirty();
    popupMenu.addNonDefault(new ShowOnlyChangedAction(this));
  }

  public List buildColumns(CachedGraphPainter graphPainter, boolean isGroup) {
    List columns = new ArrayList();
    columns.add(shaColumn);
    columns.add(branchColumn);
    columns.add(revisionColumn);
    // The graph painter is passed in on each call and sits between the revision and author
    // columns; the other five columns are the same instances on every call.
    columns.add(graphPainter);
    columns.add(authorColumn);
    columns.add(dateColumn);

    // The branch column is enabled only when isGroup is true.
    branchColumn.setEnabled(isGroup);

    // Only these three columns are passed to addColumn; the graph, author and date columns are
    // returned but not registered here.
    addColumn("Show SHA", shaColumn, "sha", false);
    addColumn("Show Branch", branchColumn, "branch", true);
    addColumn("Show Revision", revisionColumn, "revision", true);
    return columns;
  }
}
