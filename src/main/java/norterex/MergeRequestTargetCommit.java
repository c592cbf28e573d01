package norterex;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * The commit of the target branch of a GitLab merge request. It is asked from the server only when
 * first needed: the start commit of the merge request's current diff.
 */
public class MergeRequestTargetCommit implements ClientSource {
  private final CommitKey mergeRequest;
  private final GitLabMergeRequestApi api;

  public MergeRequestTargetCommit(@NotNull CommitKey mergeRequest, @NotNull GitLabMergeRequestApi api) {
    this.mergeRequest = mergeRequest;
    this.api = api;
  }

  @Override
  @NotNull
  public TextSource2 createClient() throws NorteRexException {
    // The merge request lives in the API's project, whose key carries the request's iid.
    JSONObject json = (JSONObject) api.getProjectApi("merge_requests/" + mergeRequest.getSequence(), JSONObject.class);
    return ObjectIds.parseShaIo(JsonRestClient.requireJsonValue(json, "diff_refs/start_sha", String.class));
  }
}
