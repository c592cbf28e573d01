/*
 * Turns each repository commit comment object into either a SignedCommit tied to a file line or a
 * StandardCommit with any location folded into its text, and appends it to the caller's list. The
 * caller's limit is reported as the handler's priority.
 */
package norterex;

import static norterex.JsonRestClient.getJsonValue;
import static norterex.JsonRestClient.requireJsonValue;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.simple.JSONObject;

class RepoCommentsHandler extends JsonHandler {
    final GitHubApi owner;
    final int limit;
    final List<TimedCommit> results;

    RepoCommentsHandler(GitHubApi owner, int limit, List<TimedCommit> results) {
        this.owner = owner;
        this.limit = limit;
        this.results = results;
    }

    @Override
    public int getPriority() {
        return limit;
    }

    @Override
    public void handle(JSONObject comment) throws IOException {
        final long commentId = requireJsonValue(comment, "id", Long.class);

        final TextSource2 commitId = ObjectIds.parseShaIo(requireJsonValue(comment, "commit_id", String.class));

        final String nickname = requireJsonValue(comment, "user/login", String.class);
        final Date updatedAt = owner.parseDate(requireJsonValue(comment, "updated_at", String.class));
        final String text = requireJsonValue(comment, "body", String.class);

        final String path = getJsonValue(comment, "path", String.class);
        final Long line = getJsonValue(comment, "line", Long.class);
        final Long position = getJsonValue(comment, "position", Long.class);

        if (path == null || position == null) {
            final StringBuilder description = new StringBuilder();

            if (path != null) {
                if (line != null) {
                    final VersionRef baseRef = VersionRef.ofPrevious(UnixPath.fromString(path), line.intValue(), false);
                    results.add(new SignedCommit(owner.repo, commentId, commitId, updatedAt, nickname, baseRef, true, text));
                    return;
                } else {
                    description.append(path);
                    description.append(": ");
                }
            }

            if (line != null) {
                description.append("L");
                description.append(line);
                description.append(": ");
            }

            description.append(text);

            // With neither path nor line, the description is just the text.
            results.add(new StandardCommit(owner.repo, commentId, commitId, updatedAt, nickname, description.toString()));
            return;
        }

        // With both path and position present, the position must fit an int before it is narrowed,
        // and the SignedCommit is flagged false.
        if (position > Integer.MAX_VALUE) {
            throw new IOException("Line number '" + position + "' is too large.");
        }

        final VersionRef baseRef = VersionRef.ofPrevious(UnixPath.fromString(path), position.intValue(), false);

        results.add(new SignedCommit(owner.repo, commentId, commitId, updatedAt, nickname, baseRef, false, text));
    }
}
