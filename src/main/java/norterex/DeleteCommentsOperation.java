/*
 * Runs on the task queue once deletion is confirmed, turns the task's entries into the info
 * objects ReviewDatabase expects and deletes them all in one deleteReviews call.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class DeleteCommentsOperation extends BaseReviewTask {
  final DeleteCommentsTask task;

  DeleteCommentsOperation(DeleteCommentsTask task, GitRepoSnapshot key, DialogParent parent) {
    super(key, parent);
    this.task = task;
  }

  @Override
  protected void runReview(
          @NotNull ClientEnvironment environment, @NotNull PersonInfo info, @NotNull OutputLineSink listener,
          @NotNull PathChangeListener dataProvider, @NotNull ProgressMonitor monitor, @NotNull CancelToken token,
          @NotNull DialogParent parent)
          throws NorteRexException {
    // Keeps the order of task.comments, with one info per entry and duplicates included.
    List list = new ArrayList();
    for (Iterator i = task.comments.iterator(); i.hasNext(); ) {
      PullRequestEntry item = (PullRequestEntry)i.next();
      list.add(item.getInfo());
    }

    ReviewDatabase database = new ReviewDatabase(environment);
    database.deleteReviews(list, null);
  }
}
