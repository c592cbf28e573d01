/*
 * Adds each pull request the client parses to the shared list, skipping objects it returns null
 * for. When the fetch finishes, the whole list goes to the optional listener. The priority given
 * at construction is reported back to the fetch.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.json.simple.JSONObject;

class PullRequestHandler extends JsonHandler
{
	final int priority;
	final List list;
	final StashPullRequestsListener listener;
	final StashClient client;

	PullRequestHandler(StashClient client, int priority, List list, StashPullRequestsListener listener)
	{
		this.client = client;
		this.priority = priority;
		this.list = list;
		this.listener = listener;
	}

	@Override public int getPriority()
	{
		return priority;
	}

	@Override public void handle(JSONObject object) throws IOException
	{
		StashCommitData pr = client.parsePullRequest(object);

		if (pr == null) {
			return;
		}

		list.add(pr);
	}

	@Override public void onFinish()
	{
		if (listener != null) {
			listener.notifyPullRequestsRead(list);
		}
	}
}
