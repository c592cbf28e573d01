/*
 * Deletes a batch of review comments: it collects the raw comment of each item in the list and
 * removes them all with one ReviewDatabase.deleteReviews call.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("deprecation")
class ResolveCommentsOperation extends BaseReviewTask {
    final List comments;
    final PullRequestReviewHandler owner;

    ResolveCommentsOperation(PullRequestReviewHandler owner,
                             GitRepoSnapshot repository,
                             DialogParent parent,
                             List comments) {

        super(repository, parent);
        this.owner = owner;
        this.comments = comments;
    }

    @Override
    protected void runReview(
        @NotNull ClientEnvironment environment,
        @NotNull PersonInfo person,
        @NotNull OutputLineSink outputSink,
        @NotNull PathChangeListener listener,
        @NotNull ProgressMonitor monitor,
        @NotNull CancelToken cancelToken,
        @NotNull DialogParent dialogParent) throws NorteRexException {

        // A set is used, so items that share one raw comment send it only once.
        Set comments = new HashSet();

        AbstractCommentItem item;
        // The add sits in the loop's update clause, so it runs after the body casts each item;
        // every list entry must be an AbstractCommentItem.
        for (Iterator iterator = this.comments.iterator(); iterator.hasNext(); comments.add(item.getReview().getRawComment())) {
            item = (AbstractCommentItem) iterator.next();
        }

        ReviewDatabase service = new ReviewDatabase(environment);
        // An empty list still leads to a call, made with an empty set.
        service.deleteReviews(comments, null);
    }
}
