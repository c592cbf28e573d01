/*
 * Links a review manifest to its pull request through the "pull-request" metadata key. of builds
 * one in memory. fromInfo reads one from a ChangeEntry's manifest and returns null when the entry
 * has no note id or the key is missing. parse additionally keeps it only if its pull request id is
 * in a given set. toMap writes back that single key.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
* Review manifest that refers to a pull request.
*/
public class PullRequestReview {
    private static final Logger2 COMMENT_TYPE= LoggerFactory.getLogger("norterex.review.comment");

    /**
     * Can only be null for an object whose manifest lacked the key, and fromInfo never returns
     * such an object.
     */
    private ChangeId pullRequest;

    public static PullRequestReview of(@NotNull ChangeId pullRequest) {
        // A null manifest skips readFields, so only the id set next is present.
        PullRequestReview db = new PullRequestReview(null);
        db.pullRequest = pullRequest;
        return db;
    }

    @Nullable
    public static PullRequestReview fromInfo(@NotNull ChangeEntry info) {
        if (info.getSource().getNoteId() == null) {
            return null;
        }
        ManifestFile manifest = info.getFile();
        PullRequestReview db = new PullRequestReview(manifest);
        if (db.pullRequest == null) {
            return null;
        }
        return db;
    }

    /**
     * The review the entry refers to, if it refers to one of the given pull requests; null otherwise.
     */
    @Nullable
    public static PullRequestReview parse(@NotNull ChangeEntry info, @NotNull Set pullRequests) {
        PullRequestReview review = fromInfo(info);
        // Membership relies on ChangeId equality with the ids in the given set.
        if (review == null || !pullRequests.contains(review.getPullRequest())) {
            return null;
        }
        return review;
    }

    private PullRequestReview(@Nullable ManifestFile manifest) {
        if (manifest != null) {
            this.readFields(manifest);
        }
    }

    @NotNull
    public Map toMap() {
        Map properties = new HashMap();
        // Stores the key form that ChangeId.parse in readFields turns back into an id.
        properties.put("pull-request", pullRequest.getKey());
        return properties;
    }

    @NotNull
    public ChangeId getPullRequest() {
        return pullRequest;
    }

    private void readFields(@NotNull ManifestFile manifest) {
        String pullRequestString = manifest.getMetadata("pull-request");
        // A missing key leaves the id null, which fromInfo turns into a null result.
        pullRequest = pullRequestString != null ? ChangeId.parse(pullRequestString) : null;
    }
}
