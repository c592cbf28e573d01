/*
 * Date column that reads each row's date from the node's ref info, and returns null when the node
 * carries no ref info.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

class DateColumn extends DateCell {
  final GraphLogView view;

  DateColumn(GraphLogView graphLogView, DateFormatSource cachedRepo) {
    super(cachedRepo);
    view = graphLogView;
  }

  @Override
  protected @Nullable Date getDate(AbstractCommitNode item) {
    BranchRef ref = ((RefHolder) item).getRefInfo();
    return ref != null ? ref.getDate() : null;
  }
}
