/*
 * Converts each issue comment object into a BasicCommit for one known pull request, parsing dates
 * through GitHubApi.parseDate. Comments whose issue number, taken from the end of issue_url,
 * differs from the request's number are logged and skipped.
 */
package norterex;

import static norterex.JsonRestClient.requireJsonValue;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.simple.JSONObject;

class IssueCommentPageHandler extends JsonHandler {
    final GitHubApi owner;
    final CommitInfo3 pullRequest;
    final List<TimedCommit> results;

    IssueCommentPageHandler(GitHubApi owner, CommitInfo3 pullRequest, List<TimedCommit> results) {
        this.owner = owner;
        this.pullRequest = pullRequest;
        this.results = results;
    }

    @Override
    public int getPriority() {
        // Returns Integer.MAX_VALUE instead of a caller-supplied limit, unlike the pull request
        // and repository comment handlers.
        return Integer.MAX_VALUE;
    }

    @Override
    public void handle(JSONObject comment) throws IOException {
        final long id = requireJsonValue(comment, "id", Long.class);

        final String issueUrl = requireJsonValue(comment, "issue_url", String.class);

        // The number is the text after the last slash, so a URL ending in /issues/42 gives 42. No
        // slash at all, or a non-numeric or out-of-int-range tail, rejects the comment with
        // IOException.
        final int pos = issueUrl.lastIndexOf("/");

        if (pos < 0) {
            throw new IOException("Invalid pull request URL '" + issueUrl + "'.");
        }

        final long prId;
        try {
            prId = Integer.parseInt(issueUrl.substring(pos + 1));
        } catch (final NumberFormatException ex) {
            throw new IOException("Invalid pull request URL '" + issueUrl + "'.");
        }

        if (prId != pullRequest.getNumber()) {
            GitHubApi.log.debug("Unexpected issue comment " + id + " received for issue #" + prId + " instead of pull request #" + pullRequest.getNumber());
            return;
        }

        final String text = requireJsonValue(comment, "body", String.class);
        final Date dateTime = owner.parseDate(requireJsonValue(comment, "updated_at", String.class));
        final String nickname = requireJsonValue(comment, "user/login", String.class);

        final BasicCommit request = new BasicCommit(owner.repo, id, ((CommitRef) pullRequest.getRemote().getMatcher()).getClient(), dateTime, nickname, text);

        results.add(request);
    }
}
