/*
 * Receives the pull-request JSON objects that the paged fetch hands over one at a time, and lets
 * the owning client parse each one. Results are added to a list the caller shares, and null
 * results are skipped. At the end the optional listener is given that same list. getPriority
 * returns the page limit.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.json.simple.JSONObject;

class BitbucketPullRequestPageHandler extends JsonHandler {
    final int pageLimit;
    final List pullRequests;
    final PullRequestsReadListener listener;
    final BitbucketRepositoryClient owner;

    BitbucketPullRequestPageHandler(BitbucketRepositoryClient owner, int pageLimit, List pullRequests, PullRequestsReadListener listener)
    {

        this.owner = owner;
        this.pageLimit = pageLimit;
        this.pullRequests = pullRequests;
        this.listener = listener;
    }

    @Override
    public int getPriority()
    {

        return this.pageLimit;
    }

    @Override
    public void handle(JSONObject value) throws IOException
    {

        // A null result means the client chose to skip this pull request, for example one with no
        // author nickname.
        BitbucketActivityInfo pr = this.owner.parsePullRequest(value);
        if (pr == null) {
            return;
        }

        this.pullRequests.add(pr);
    }

    @Override
    public void onFinish()
    {

        if (this.listener != null) {
            this.listener.notifyPullRequestsRead(this.pullRequests);
        }
    }
}
