/*
 * Date column cell for the blame list: a row's date is the when-value of its PersonInfo, or null
 * when the row has none.
 */
package norterex;

import java.util.Date;

class CommitDateProvider extends DateCell {
  final BlameViewer owner;

  CommitDateProvider (BlameViewer owner,DateFormatSource timeFormat) {
    super(timeFormat);
    this.owner= owner;
  }

  protected Date getCommitDate(AbstractNode context) {
    PersonInfo info= context.getPath();
    return (info!=null ? info.getWhen() : null);
  }

  protected Date getDate(AbstractCommitNode cellData) {
    return getCommitDate((AbstractNode)cellData);
  }
}
