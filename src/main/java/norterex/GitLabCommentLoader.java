/*
 * Turns loaded GitLab comments into lookup structures for a review context built from the
 * configuration, repository snapshot and link resolver. File comments become wrapped nodes in a
 * pull-request index, with replies hung under their parents. Root comments become per-repository
 * lists of wrapped review comments. Both builders find each comment's remote string through the
 * author key in the supplied map.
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
import org.jetbrains.annotations.Nullable;

public class GitLabCommentLoader extends MappedContext {
    /**
     * Written to only when a root comment's repository has no entry in the remote map, just before
     * the exception.
     */
    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.gitlab.log.refresh");

    public GitLabCommentLoader(@NotNull GitLabConfiguration configuration, @NotNull GitRepoSnapshot repo, @NotNull LinkResolver linkResolver) {
        super(configuration, repo, linkResolver);
        if (configuration == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (linkResolver == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
    }

    /**
     * Works in two passes. The first wraps every FileComment, remembers the wrapper per comment,
     * and adds top-level ones to the index by repository and revision. The second attaches each
     * reply's wrapper under its parent's wrapper. Comments of other types are skipped, and
     * repositoryToRemote (argument 1) is not null-checked.
     */
    @Override
    @Nullable
    protected PullRequestIndex createPullRequestIndex(@NotNull Collection comments, Map repositoryToRemote, @NotNull RepositoryRoot gitRepo, @NotNull PrioritizedEnvironmentFactory factory, @NotNull LinkResolver linkResolver) {
        if (comments == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (gitRepo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (factory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (linkResolver == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            PullRequestIndex index = new PullRequestIndex();
            Map map = new HashMap();
            List refNodes = new ArrayList();
            Iterator commentIterator = comments.iterator();

            Object cbNode;
            FileComment fc;
            while (commentIterator.hasNext()) {
                cbNode = (Comment) commentIterator.next();
                if (cbNode instanceof FileComment) {
                    fc = (FileComment) cbNode;
                    TextSource2 fileName = fc.getRepository();
                    // A file comment whose author has no remote in the map fails this check, which
                    // aborts the whole index build.
                    ProviderBackedComment refNode = new ProviderBackedComment(fc, (String) Checks.checkNotNull(repositoryToRemote.get(((Comment) cbNode).getAuthor())), linkResolver);
                    map.put(fc, refNode);
                    if (fc.getParent() == null) {
                        index.addItem(fileName, fc.getVersionRef().getRevision(), refNode);
                    } else {
                        // Replies are deferred because their parent's wrapper may not be in the
                        // map yet if the parent comes later in the collection.
                        refNodes.add(fc);
                    }
                }
            }

            // replies are attached to their parents in order of creation
            commentIterator = CollectionUtils.sortedCopy(refNodes, (Comparator<FileComment>) (left, right) -> Comparisons.compareNullable(left.getDate(), right.getDate())).iterator();

            // Wrappers are shared objects, so tree shape does not depend on attach order. For
            // reply B to A and reply C to B, C lands under B and therefore under A either way.
            while (commentIterator.hasNext()) {
                cbNode = commentIterator.next();
                // The parent must itself be a FileComment wrapped in the first pass; a parent
                // missing from the map fails the check on the next line.
                ReplyableComment parentComment = Checks.checkNotNull(((FileComment) cbNode).getParent());
                ProviderBackedComment node = (ProviderBackedComment) Checks.checkNotNull(map.get(cbNode));
                ((ProviderBackedComment) Checks.checkNotNull(map.get(parentComment))).addChild(node);
            }

            // Only top-level wrappers are in the index; replies are reached through their parents'
            // children.
            return index;
        }
    }

    /**
     * Groups RootComment instances by author, which is cast to GitLabRepositoryId. Each becomes a
     * ReviewComment3 carrying that repository's remote. A missing remote is logged and raised as
     * AssertFailedException, so no partial map is returned.
     */
    @Override
    @Nullable
    protected Map createIndex(@NotNull Collection reviewComments, Map repositoryToRemote, @NotNull LinkResolver linkResolver) {
        if (reviewComments == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (linkResolver == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            Map repoIdToComments = new HashMap();
            Iterator commentIterator = reviewComments.iterator();

            while (commentIterator.hasNext()) {
                Comment comment = (Comment) commentIterator.next();
                if (comment instanceof RootComment) {
                    List comments = (List) repoIdToComments.computeIfAbsent(comment.getAuthor(), (key) -> {
                        return new ArrayList();
                    });
                    GitLabRepositoryId repositoryId = (GitLabRepositoryId) comment.getAuthor();
                    String remote = (String) repositoryToRemote.get(repositoryId);
                    if (remote == null) {
                        LOG.error("No repository account found for comment #" + comment.getId() + " (" + repositoryId + "), repositoryToAccount=" + repositoryToRemote);
                        throw new AssertFailedException("No repository account found for " + comment.getClass());
                    }

                    comments.add(new ReviewComment3(comment, (String) Checks.checkNotNull((Object) remote), linkResolver));
                    // Sorting after every add keeps each list ordered at all times, at the cost of
                    // one sort per comment.
                    comments.sort(ItemComparators.INSTANCE);
                }
            }

            // Repositories without root comments have no key in the result.
            return repoIdToComments;
        }
    }
}
