/*
 * Turns each discussion object from a merge request's discussion stream into comments, which
 * GitLabMergeRequestApi.parseComment appends to the shared list. handle walks a discussion's notes
 * in order and passes the first note that parsed to every later note as its parent. parseNote
 * drops system notes, resolved notes, and positioned notes whose head_sha differs from the head
 * commit taken from the merge request's remote. Notes without a position become RootComment;
 * positioned notes become FileComment.
 */
package norterex;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class DiscussionPageCallback extends JsonHandler {

  final GitCommit mergeRequest;

  final TextSource2 head;

  final List comments;

  final GitLabMergeRequestApi client;

  DiscussionPageCallback(GitLabMergeRequestApi client, GitCommit mergeRequest, TextSource2 head, List comments) {
    this.client = client;
    this.mergeRequest = mergeRequest;
    this.head = head;
    this.comments = comments;
  }


  @Override
  public void handle(JSONObject json) {
    String discussionId = BaseHttpRequest.requireJsonValue(json, "id", String.class);
    JSONArray notesJson = BaseHttpRequest.requireJsonValue(json, "notes", JSONArray.class);
    // Stays null until a note parses, so skipped leading notes leave the next notes without a
    // parent.
    ReplyableComment comment = null;
    for (Iterator<JSONObject> i = notesJson.iterator(); i.hasNext(); ) {
      JSONObject replyJson = i.next();
      ReplyableComment processedComment = parseNote(replyJson, discussionId, comment);
      if (comment == null) {
        comment = processedComment;
      }
    }
  }


  @Nullable
  @SneakyThrows
  private ReplyableComment parseNote(
      JSONObject json,
      @NotNull String discussionId,
      @Nullable ReplyableComment parent) {

    // Boolean.TRUE.equals treats a missing or null flag as false, so only an explicit true skips
    // the note.
    boolean system = Boolean.TRUE.equals(BaseHttpRequest.getJsonValue(json, "system", Boolean.class));
    if (system) {
      return null;
    }

    boolean resolved = Boolean.TRUE.equals(BaseHttpRequest.getJsonValue(json, "resolved", Boolean.class));
    if (resolved) {
      return null;
    }

    JSONObject position = BaseHttpRequest.getJsonValue(json, "position", JSONObject.class);
    // Local copy that the factory lambdas below capture.
    TextSource2 head = this.head;
    if (position == null) {
      // no position: general comment of the merge request
      return (ReplyableComment) this.client.parseComment(
          json,
          this.mergeRequest,
          (project, id, sequence, revision, date, author, text) ->
              new RootComment(project, id, sequence, head, date, author, text, revision),
          this.comments);
    }

    TextSource2 mergeHead = ObjectIds.parseShaIo(BaseHttpRequest.requireJsonValue(position, "head_sha", String.class));
    TextSource2 targetHead = ((CommitRef) this.mergeRequest.getRemote().getMatcher()).getClient();
    // A note placed on any head other than the current one is dropped by returning null.
    if (!mergeHead.equals(targetHead)) {
      return null;
    }

    String path = BaseHttpRequest.getJsonValue(position, "new_path", String.class);
    if (path == null) {
      // When new_path is absent, old_path is used instead.
      path = BaseHttpRequest.requireJsonValue(position, "old_path", String.class);
    }
    UnixPath filePath = UnixPath.fromString(path);

    Long newLineLong = BaseHttpRequest.getJsonValue(position, "new_line", Long.class);
    Long oldLineLong = BaseHttpRequest.getJsonValue(position, "old_line", Long.class);
    if (newLineLong != null) {
      // file comment -> the comment refers to the new file
      return (ReplyableComment) this.client.parseComment(
          json,
          this.mergeRequest,
          (project, id, sequence, revision, date, author, text) -> {
            // new_line wins when both line numbers are present; false marks the line as belonging
            // to the new file version.
            VersionRef targetRevision = VersionRef.of(filePath, newLineLong.intValue(), false);
            return new FileComment(project, id, sequence, discussionId, head, date, author, targetRevision, text, revision, parent);
          },
          this.comments);
    } else if (oldLineLong != null) {
      // file comment -> the comment refers to the old file
      return (ReplyableComment) this.client.parseComment(
          json,
          this.mergeRequest,
          (project, id, sequence, revision, date, author, text) -> {
            // true marks the line as referring to the old file version.
            VersionRef targetRevision = VersionRef.of(filePath, oldLineLong.intValue(), true);
            return new FileComment(project, id, sequence, discussionId, head, date, author, targetRevision, text, revision, parent);
          },
          this.comments);
    }

    // A position with neither new_line nor old_line ends here; SneakyThrows lets the checked
    // IOException leave parseNote undeclared.
    throw new IOException("Comment without line for merge request #" + this.mergeRequest.getAnchorTarget().getSequence());
  }
}
