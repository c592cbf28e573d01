/*
 * Builds two lookups from review activity, wrapping each activity with a state string taken from a
 * map keyed by the activity's author. createIndex groups commit activity into sorted lists per
 * repository key. createPullRequestIndex makes two passes over comment activity: the first wraps
 * every comment, indexes top-level ones by repository and revision and holds replies back; the
 * second attaches each reply to its parent's wrapper in date order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class GroupingProvider extends MappedContext {
    public GroupingProvider(@NotNull BitbucketConfigList source, @NotNull GitRepoSnapshot file, @NotNull LinkResolver logger) {
        super(source, file, logger);
    }

    /**
     * Groups the commit-level activity (BitbucketCommitActivity) by key, wrapping each
     * entry with its state string; each group is kept sorted.
     */
    @Override
    protected Map createIndex(@NotNull Collection comments, Map dates, @NotNull LinkResolver dispatcher) {
        Map result = new HashMap();
        Iterator iterator = comments.iterator();

        while (iterator.hasNext()) {
            ReviewComment2 comment = (ReviewComment2) iterator.next();
            if (comment instanceof BitbucketCommitActivity) {
                // The list for a repository key is created on first use, so every key in the
                // result holds at least one entry.
                List list = (List) result.computeIfAbsent(comment.getRepository(), x -> new ArrayList());
                // The author must have a state in dates, as checked by Assertions.checkNotNull.
                String state = (String) Assertions.checkNotNull(dates.get(comment.getAuthor()));
                list.add(new ReviewComment3(comment, state, dispatcher));
                // Sorting after each insert keeps every list ordered by ItemComparators.INSTANCE;
                // a key with three entries is sorted three times.
                list.sort(ItemComparators.INSTANCE);
            }
        }

        return result;
    }

    /**
     * Builds a pull request index from comment activity and comment states.
     * Top-level comments are added to the index; replies are attached to their
     * parents in date order.
     */
    @Override
    protected PullRequestIndex createPullRequestIndex(@NotNull Collection comments, Map stateFromDate, @NotNull RepositoryRoot id, @NotNull PrioritizedEnvironmentFactory session, @NotNull LinkResolver logger) {
        PullRequestIndex result = new PullRequestIndex();
        // rc maps each original comment activity to its wrapper so replies and parents can be
        // paired in the second pass.
        Map rc = new HashMap();
        List replies = new ArrayList();
        Iterator iterator = comments.iterator();

        // The outer loop runs only once, because its body ends in a return.
        while (true) {
            while (iterator.hasNext()) {
                ReviewComment2 comment = (ReviewComment2) iterator.next();
                if (comment instanceof BitbucketCommentActivity) {
                    BitbucketCommentActivity activity = (BitbucketCommentActivity) comment;
                    TextSource2 key = activity.getRepository();
                    String state = (String) Assertions.checkNotNull(stateFromDate.get(comment.getAuthor()));
                    ProviderBackedComment wrapped = new ProviderBackedComment(activity, state, logger);
                    rc.put(comment, wrapped);
                    // Replies are held back until every wrapper exists, since a parent may come
                    // after its reply in the collection.
                    if (comment.getParent() == null) {
                        result.addItem(key, activity.getVersionRef().getRevision(), wrapped);
                    } else {
                        replies.add((BitbucketCommentActivity) comment);
                    }
                }
            }

            // Sorting by date means each parent receives its replies in date order: an earlier
            // reply is added before a later one.
            List sorted = CollectionUtils.sortedCopy(replies, (Comparator<BitbucketCommentActivity>) (x, y) -> {
                return Comparisons.compareNullable(x.getDate(), y.getDate());
            });

            Iterator it = sorted.iterator();

            while (it.hasNext()) {
                BitbucketCommentActivity reply = (BitbucketCommentActivity) it.next();
                ReviewComment2 parent = Assertions.checkNotNull(reply.getParent());
                ProviderBackedComment child = (ProviderBackedComment) Assertions.checkNotNull(rc.get(reply));
                // The parent must itself be a comment activity from this collection, or rc holds
                // no wrapper for it.
                ProviderBackedComment parentNode = (ProviderBackedComment) Assertions.checkNotNull(rc.get(parent));
                parentNode.addChild(child);
            }

            return result;
        }
    }
}
