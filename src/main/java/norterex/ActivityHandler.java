/*
 * Turns each pull-request activity object from a paged fetch into general comment events. It keeps
 * only activities whose action is commented and whose comment action is added, and drops any that
 * carry a diff or comment anchor. The client then parses the comment and its nested replies, and
 * each becomes a ReferencedEvent appended to the shared list. The priority given at construction
 * is reported back to the fetch.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class ActivityHandler extends JsonHandler
{
	final int priority;
	final StashCommitData pr;
	final TextSource2 revision;
	final List list;
	final StashClient client;

	ActivityHandler(StashClient client, int priority, StashCommitData pr, TextSource2 revision, List list)
	{
		this.client = client;
		this.priority = priority;
		this.pr = pr;
		this.revision = revision;
		this.list = list;
	}

	@Override public int getPriority()
	{
		return priority;
	}

	@Override public void handle(JSONObject object)
	{
		String commentAction = JsonRestClient.getJsonValue(object, "commentAction", String.class);
		String action = JsonRestClient.getJsonValue(object, "action", String.class);

		// Comparing against the literal makes a null result fail the test rather than throw.
		if ("added".equals(TextUtils.toLowerCaseOrNull(commentAction)) && "commented".equals(TextUtils.toLowerCaseOrNull(action))) {
			JSONObject comment = JsonRestClient.getJsonValue(object, "comment", JSONObject.class);

			if (comment == null) {
				return;
			}

			if (JsonRestClient.getJsonValue(object, "diff", JSONObject.class) != null || JsonRestClient.getJsonValue(object, "commentAnchor", JSONObject.class) != null) {
				// Ignore file comments.
				return;
			}

			client.parseComment(
				comment, pr,
				(project, id, version, commentRevision, updatedDate, author, text, parent) ->
				{
					ReferencedEvent event =
						new ReferencedEvent(
							project, id, version, revision, updatedDate, author, text, pr, (AbstractRevision) parent);

					list.add(event);

					return event;
				}, null);
		}
	}
}
