/*
 * Collects merge requests parsed from a paged stream into the shared results list, skipping those
 * that parseMergeRequest rejects with null. When the stream finishes, it hands the whole list to
 * the optional listener.
 */
package norterex;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

class MergeRequestPageCallback extends JsonHandler {

  final int page;

  final Map projects;

  final List results;

  final MergeRequestsListener listener;

  final GitLabMergeRequestApi owner;


  MergeRequestPageCallback(GitLabMergeRequestApi owner, int page, Map projects, List results, MergeRequestsListener listener) {
    this.owner = owner;
    this.page = page;
    this.projects = projects;
    this.results = results;
    this.listener = listener;
  }


  @Override
  public int getPriority() {
    // The priority is the limit that fetchMergeRequests passed in.
    return this.page;
  }


  @Override
  public void handle(JSONObject json) throws IOException {
    GitCommit revision = this.owner.parseMergeRequest(json, this.projects);
    if (revision == null) {
      return;
    }
    this.results.add(revision);
  }


  @Override
  public void onFinish() {
    // The listener is optional; null skips the notification.
    if (this.listener != null) {
      this.listener.notifyMergeRequestsRead(this.results);
    }
  }
}
