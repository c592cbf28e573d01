/*
 * Converts each file comment object from a paged fetch into entries in the shared list. Comments
 * with no anchor are logged and skipped. Anchored comments with no line become ReferencedEvents
 * whose text is prefixed with the file path. Line comments become StashCommitEntry objects
 * carrying a VersionRef to the commented line. Replies go through the same factory, so each reply
 * gets the same kind of entry and anchor as its root comment.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class FileCommentsHandler extends JsonHandler
{
	final StashCommitData pr;
	final TextSource2 revision;
	final List list;
	final StashClient client;

	FileCommentsHandler(StashClient client, StashCommitData pr, TextSource2 revision, List list)
	{
		this.client = client;
		this.pr = pr;
		this.revision = revision;
		this.list = list;
	}

	@Override public void handle(JSONObject object)
	{
		long commentId = JsonRestClient.requireJsonValue(object, "id", Long.class).longValue();
		JSONObject anchor = JsonRestClient.getJsonValue(object, "anchor", JSONObject.class);

		// The id is read first so the skip message can name the comment.
		if (anchor == null) {
			StashClient.logger.info("Skipping comment '" + commentId + "': no anchor.");
			return;
		}

		String pathText = JsonRestClient.requireJsonValue(anchor, "path", String.class);
		UnixPath path = UnixPath.fromString(pathText);
		final Long line = JsonRestClient.getJsonValue(anchor, "line", Long.class);

		if (line == null) {
			client.parseComment(
				object, pr,
				(project, id, version, commentRevision, updatedDate, author, text, parent) ->
				{
					ReferencedEvent event =
						new ReferencedEvent(
							project, id, version, revision, updatedDate, author, path.withoutLeadingSlash() + ": " + text, pr, (AbstractRevision) parent);

					list.add(event);

					return event;
				}, null);
			return;
		}

		String lineTypeText = JsonRestClient.requireJsonValue(anchor, "lineType", String.class);
		// Only an added line type counts as the new side: "ADDED" gives old=false, and any other
		// value gives old=true.
		final boolean old = !"added".equals(lineTypeText.toLowerCase());

		client.parseComment(
			object, pr,
			(project, id, version, commentRevision, updatedDate, author, text, parent) ->
			{
				// The anchor's line number is passed to ofPrevious unchanged.
				VersionRef ref = VersionRef.ofPrevious(path, line.intValue(), old);
				StashCommitEntry entry = new StashCommitEntry(project, id, version, revision, updatedDate, author, ref, text, pr, (AbstractRevision) parent);
				list.add(entry);

				return entry;
			}, null);
	}
}
