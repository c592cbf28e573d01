/*
 * Turns each pull request object from a paged listing into a CommitInfo3 through
 * GitHubApi.parsePullRequest and appends it to the caller's list, dropping objects that return
 * null. onFinish then hands that same list to the optional listener.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.json.simple.JSONObject;

class GitHubPullRequestPageHandler extends JsonHandler {
    final GitHubApi owner;
    final int limit;
    final List<CommitInfo3> results;
    final PullRequestsListener listener;

    GitHubPullRequestPageHandler(GitHubApi owner, int limit, List<CommitInfo3> results, PullRequestsListener listener) {
        this.owner = owner;
        this.limit = limit;
        this.results = results;
        this.listener = listener;
    }

    @Override
    public int getPriority() {
        return limit;
    }

    @Override
    public void handle(JSONObject json) throws IOException {
        final CommitInfo3 request = owner.parsePullRequest(json);
        if (request == null) {
            // Skip
            return;
        }

        results.add(request);
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.notifyPullRequestsRead(results);
        }
    }
}
