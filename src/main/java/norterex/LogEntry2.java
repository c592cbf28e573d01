package norterex;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A log entry that also serves as reset options and as a row filter.
 */
public interface LogEntry2
  extends ResetOptions,
    RowFilter2
{
  @NotNull
  String getTitle();

  @NotNull
  List getItems();

  @NotNull
  String getAuthorName();

  @Nullable
  UnixPath getRepo();

  @NotNull
  TextSource2 getSettings();

  @NotNull
  Date getDate();

  /**
   * The entry's state as sort text, compared before the assignees in the "Assignee" column.
   */
  @NotNull
  String getState();

  void writeTo(@NotNull TextAttributes text);
}
