/*
 * Holds the services a comments table needs and keeps the table's rows and title up to date. The
 * constructor only stores the eight collaborators. createCommentsPanel then creates the
 * CommitTableControl, whose createControl builds the AcceleratorTable into the table field and
 * triggers the first refresh. init and addListener use that table, so they must run after the
 * control exists. Each refresh hands updateCount to UiThread; updateCount reloads the rows from
 * the comment controller and rewrites the panel label with the row count.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class CommitTable {
  final ColumnSettings settings;
  final CommentController commitList;
  final DateFormatSource dateFormatSource;
  final GraphModel graphModel;
  final GitLogGraph commitStore;
  final FilesViewModel logFilesOptions;
  final TaskContext taskContext;
  final DialogParent dialogParent;
  /**
   * Set through setFilter and passed on whenever a commit is jumped to; it stays null until
   * setFilter is called.
   */
  CommitListPanel filter;
  private FocusGroupPanel commentsPanel;
  /**
   * Assigned by CommitTableControl.createControl, not by this class.
   */
  AcceleratorTable table;

  public CommitTable(@NotNull ColumnSettings columnSettings,
      @NotNull CommentController commentController,
      @NotNull DateFormatSource dateFormatSource,
      @NotNull GraphModel graphModel,
      @NotNull GitLogGraph commitStore,
      @NotNull FilesViewModel logFilesOptions,
      @NotNull TaskContext taskContext,
      @NotNull DialogParent dialogParent) {
    if (columnSettings == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (commentController == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (dateFormatSource == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else if (graphModel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    } else if (commitStore == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
    } else if (logFilesOptions == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
    } else if (taskContext == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
    } else if (dialogParent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
    }

    this.settings = columnSettings;
    this.commitList = commentController;
    this.dateFormatSource = dateFormatSource;
    this.graphModel = graphModel;
    this.commitStore = commitStore;
    this.logFilesOptions = logFilesOptions;
    this.taskContext = taskContext;
    this.dialogParent = dialogParent;
  }

  public FocusGroupPanel createCommentsPanel(FocusTracker focusTracker) {
    this.commentsPanel = new CommitTableControl(this, "comments", HistoryTexts.commentsTitle(), focusTracker);
    return this.commentsPanel;
  }

  /**
   * Dereferences table, so calling it before the control has been created throws a
   * NullPointerException.
   */
  public void init() {
    this.table.addActivationHandler(new JumpToSelectedCommitAction(this));
    this.table.setCellStyler(new CommitTableListener(this));
  }

  public void addListener(RowSelectionListener listener) {
    this.table.addSelectionListener(listener);
  }

  public void setFilter(CommitListPanel commitListPanel) {
    this.filter = commitListPanel;
  }

  /**
   * Passes updateCount to UiThread.asyncExecUnless, with the table as its second argument. The
   * listeners on the commit store and on the comment controller both end up here.
   */
  final void refresh() {
    UiThread.asyncExecUnless(() -> updateCount(), this.table);
  }

  /**
   * Needs both table and commentsPanel, so createCommentsPanel and createControl must already have
   * run. The count is added in parentheses only when there is at least one comment: three comments
   * give the title followed by " (3)", and zero comments leave the bare title.
   */
  private void updateCount() {
    List comments = this.commitList.getComments();
    this.table.setRows(comments);
    StringBuilder builder = new StringBuilder();
    builder.append(HistoryTexts.commentsTitle());
    int count = comments.size();
    if (count > 0) {
      builder.append(" (");
      builder.append(count);
      builder.append(")");
    }

    this.commentsPanel.setLabel(builder.toString());
  }
}
