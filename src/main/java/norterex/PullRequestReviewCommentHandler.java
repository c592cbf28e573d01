/*
 * Converts review comment objects into CommitReference entries for the pull requests in a
 * number-keyed map, taking each request number from the end of pull_request_url. Comments with no
 * position, or for a request not in the map, are dropped, which lets one handler filter the
 * repository-wide listing.
 */
package norterex;

import static norterex.JsonRestClient.getJsonValue;
import static norterex.JsonRestClient.requireJsonValue;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

class PullRequestReviewCommentHandler extends JsonHandler {
    final GitHubApi owner;
    final Map<Long, CommitInfo3> pullRequestsByNumber;
    final List<TimedCommit> results;

    PullRequestReviewCommentHandler(GitHubApi owner, Map<Long, CommitInfo3> pullRequestsByNumber, List<TimedCommit> results) {
        this.owner = owner;
        this.pullRequestsByNumber = pullRequestsByNumber;
        this.results = results;
    }

    @Override
    public void handle(JSONObject comment) throws IOException {
        final long id = requireJsonValue(comment, "id", Long.class);

        final Long position = getJsonValue(comment, "position", Long.class);
        if (position == null) {
            // Skip comments without a position.
            return;
        }

        final String pullUrl = requireJsonValue(comment, "pull_request_url", String.class);

        final int pos = pullUrl.lastIndexOf("/");

        if (pos < 0) {
            throw new IOException("Invalid pull request URL '" + pullUrl + "'.");
        }

        final long prId;
        try {
            prId = Integer.parseInt(pullUrl.substring(pos + 1));
        } catch (final NumberFormatException ex) {
            throw new IOException("Invalid pull request URL '" + pullUrl + "'.");
        }
        // prId is a long, so it boxes to Long and matches the map's Long keys; an int would box to
        // Integer and never match.
        final CommitInfo3 pullRequest = pullRequestsByNumber.get(prId);
        if (pullRequest == null) {
            // Skip comments of pull requests that were not asked for.
            return;
        }

        // The position becomes the line given to VersionRef.ofPrevious.
        final int line = position.intValue();

        final String path = requireJsonValue(comment, "path", String.class);
        final String text = requireJsonValue(comment, "body", String.class);
        final Date dateTime = owner.parseDate(requireJsonValue(comment, "updated_at", String.class));
        final String nickname = requireJsonValue(comment, "user/login", String.class);

        final VersionRef baseRef = VersionRef.ofPrevious(UnixPath.fromString(path), line, false);
        // The commit comes from the request's remote side and must be a CommitRef, as
        // parsePullRequest builds it.
        final CommitReference request = new CommitReference(owner.repo, id, ((CommitRef) pullRequest.getRemote().getMatcher()).getClient(), dateTime, nickname, baseRef, text, pullRequest);

        results.add(request);
    }
}
