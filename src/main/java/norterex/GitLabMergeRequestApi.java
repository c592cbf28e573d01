/*
 * Wraps the GitLab REST calls for one project: every request path is 'projects/' plus the escaped
 * project path, built by the private get, put, post, delete and stream helpers. Fetching merge
 * requests first loads a map of member projects, then streams open merge requests whose target and
 * source projects are looked up in that map. Discussions are streamed through
 * DiscussionPageCallback, which calls back into parseComment to build each comment. The write
 * methods build JSONObject bodies for creating, closing, accepting and commenting on merge
 * requests. All fields are final, and withProject makes a copy for another project.
 */
package norterex;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

public class GitLabMergeRequestApi {

  /**
   * Parses timestamps with milliseconds and an ISO-8601 zone suffix (X), such as a trailing Z; one
   * static instance is shared by all API objects.
   */
  private static final DateFormat dateFormat = DateFormats.wrapFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX"));

  private static final Logger2 log = LoggerFactory.getLogger("norterex.gitlab");

  private final GitLabRepositoryId project;
  final GitLabClient client;
  private final GitLabSettings connection;


  /**
   * Builds a GitLabRemote from a project object: numeric id, path-based repository id, clone URL
   * for the given protocol, optional fork parent from forked_from_project's path_with_namespace,
   * and optional default branch.
   */
  public static GitLabRemote parseProject(JSONObject json, @NotNull Protocol protocol) {
    // The JSON number arrives as a Long and is narrowed to int.
    int id = (int) (long) BaseHttpRequest.requireJsonValue(json, "id", Long.class);
    GitLabRepositoryId repositoryId = parseProjectRef(json);
    RemoteLocation cloneUrl = parseCloneUrl(json, protocol);

    JSONObject parentJson = BaseHttpRequest.getJsonValue(json, "forked_from_project", JSONObject.class);
    GitLabRepositoryId parent = null;
    // A project that is not a fork leaves parent null.
    if (null != parentJson) {
      UnixPath parentPath = UnixPath.fromString(BaseHttpRequest.requireJsonValue(parentJson, "path_with_namespace", String.class));
      parent = new GitLabRepositoryId(parentPath);
    }

    String defaultBranchName = BaseHttpRequest.getJsonValue(json, "default_branch", String.class);
    // A project without default_branch yields a null default branch.
    BranchName defaultBranch = defaultBranchName != null ? BranchName.of(defaultBranchName) : null;
    return new GitLabRemote(repositoryId, id, cloneUrl, parent, defaultBranch);
  }


  public GitLabMergeRequestApi(
      @NotNull GitLabRepositoryId project,
      @NotNull GitLabClient client,
      @NotNull GitLabSettings connection) {
    this.project = project;
    this.client = client;
    this.connection = connection;
  }


  @NotNull
  public GitLabRepositoryId getProject() {
    return this.project;
  }


  /**
   * Returns a new instance for another project; the same client and settings references are
   * reused.
   */
  public GitLabMergeRequestApi withProject(@NotNull GitLabRepositoryId project) {
    return new GitLabMergeRequestApi(project, this.client, this.connection);
  }


  @NotNull
  public GitLabRemote fetchProject() {
    // An empty relative path resolves to the project resource itself.
    JSONObject json = (JSONObject) getProjectApi("", JSONObject.class);
    return parseProject(json, this.client.getProtocol());
  }


  /**
   * The limit goes to the page callback, which reports it as its priority. A PageLimitException
   * ends the stream early and yields the merge requests read so far, flagged with true instead of
   * false.
   */
  public MergeRequestList fetchMergeRequests(
      int limit,
      @Nullable MergeRequestsListener callback)
      throws IOException {

    List<GitCommit> mergeRequests = new ArrayList<GitCommit>();
    try {
      // The project map must exist before streaming, because parseMergeRequest resolves the target
      // and source project ids through it.
      Map<Integer, BlockSplit> projects = getProjectMap();
      streamProject("merge_requests?state=opened", new MergeRequestPageCallback(this, limit, projects, mergeRequests, callback));
      return new MergeRequestList(mergeRequests, false);
    } catch (PageLimitException e) {
      return new MergeRequestList(mergeRequests, true);
    }
  }


  /**
   * The callback appends each parsed note to the list, so the list is complete only once
   * streamProject returns.
   */
  public List fetchDiscussions(
      @NotNull GitCommit mergeRequest,
      @NotNull TextSource2 head)
      throws IOException, JsonCancelledException {

    List<Comment> comments = new ArrayList<Comment>();
    streamProject("merge_requests/" + mergeRequest.getIid() + "/discussions", new DiscussionPageCallback(this, mergeRequest, head, comments));
    return comments;
  }


  public void createMergeRequest(
      @NotNull GitLabRepositoryId targetProject,
      @NotNull String targetBranch,
      @NotNull String sourceBranch,
      @NotNull String title,
      @Nullable String description) {

    JSONObject json = new JSONObject();
    // target_project_id is sent only when the target differs from this project, at the cost of one
    // extra request to learn the target's numeric index.
    if (!Objects.equals(this.project, targetProject)) {
      json.put("target_project_id", new GitLabMergeRequestApi(targetProject, this.client, this.connection).fetchProject().getIndex());
    }
    json.put("source_branch", sourceBranch);
    json.put("target_branch", targetBranch);
    json.put("title", title);
    if (description != null) {
      json.put("description", description);
    }
    // head joins the owner name and the source branch with a colon: owner 'team' and branch 'fix'
    // give 'team:fix'.
    json.put("head", this.project.getOwnerName() + ":" + sourceBranch);
    json.put("base", targetBranch);
    // putProject issues a POST, which creates the merge request.
    putProject("merge_requests", JSONObject.class, json);
  }



  public void closeMergeRequest(@NotNull GitCommit mergeRequest) {
    // Only merge requests of this API's project may be closed through it.
    Assertions.check(((GitLabRepositoryId) mergeRequest.getCommitRef().getProvider()).equals(this.project));
    JSONObject json = new JSONObject();
    json.put("state_event", "close");
    // postProject issues a PUT that carries the close state_event.
    postProject("merge_requests/" + mergeRequest.getIid(), JSONObject.class, json);
  }


  @SneakyThrows
  public void acceptMergeRequest(
      @NotNull GitCommit mergeRequest,
      @NotNull MergeRequestCommits mergeCommits,
      @Nullable String commitMessage) {

    Assertions.check(((GitLabRepositoryId) mergeRequest.getCommitRef().getProvider()).equals(this.project));
    JSONObject json = new JSONObject();
    // sha pins the merge to the value of the second commit of mergeCommits.
    json.put("sha", mergeCommits.getSecondCommit().getValue());
    if (commitMessage != null) {
      json.put("commit_message", commitMessage);
    }
    try {
      // lets the compiler accept the catch of the undeclared exception below
      if (false) {
        throw (ErrorCodeException) null;
      }
      postProject("merge_requests/" + mergeRequest.getIid() + "/merge", JSONObject.class, json);
    } catch (ErrorCodeException e) {
      // Known status codes become a DetailedIOException with a message and a hint; any other code
      // rethrows the original exception.
      int errorCode = e.getErrorCode();
      if (errorCode == 405) {
        throw new DetailedIOException("Branch cannot be merged", "There are some conflicts which can't be merged automatically.");
      } else if (errorCode == 406) {
        throw new DetailedIOException("Merge request is already merged or closed", "Refresh local GitLab information.");
      } else if (errorCode == 409) {
        throw new DetailedIOException("Merge request has been changed on the server", "Get rid of the Merge Request's Local Date, refetch the Merge Request and try again.");
      } else if (errorCode == 401) {
        throw new DetailedIOException("No permissions", "You don't have permissions to accept this merge request.");
      }
      throw e;
    }
  }


  public void addComment(@NotNull GitCommit mergeRequest, @NotNull String comment) {
    JSONObject json = new JSONObject();
    json.put("body", comment);

    // A body without a position starts a new general discussion on the merge request.
    putProject("merge_requests/" + mergeRequest.getIid() + "/discussions", JSONObject.class, json);
  }


  public void addDiffComment(
      @NotNull GitCommit mergeRequest,
      @NotNull MergeRequestCommits mergeCommits,
      @NotNull VersionRef location,
      @NotNull String comment) {

    // The merge request is refetched to read its current diff_refs, which are passed to
    // mergeCommits.verifyCommits before the note is built.
    long mergeRequestId = mergeRequest.getAnchorTarget().getSequence();
    JSONObject mergeRequestResult = (JSONObject) getProjectApi("merge_requests/" + mergeRequestId, JSONObject.class);
    JSONObject diffRefsJson = BaseHttpRequest.requireJsonValue(mergeRequestResult, "diff_refs", JSONObject.class);
    String baseSha = BaseHttpRequest.requireJsonValue(diffRefsJson, "base_sha", String.class);
    String startSha = BaseHttpRequest.requireJsonValue(diffRefsJson, "start_sha", String.class);
    String headSha = BaseHttpRequest.requireJsonValue(diffRefsJson, "head_sha", String.class);
    mergeCommits.verifyCommits(startSha, headSha, baseSha);
    JSONObject positionJson = new JSONObject();
    positionJson.put("base_sha", baseSha);
    positionJson.put("start_sha", startSha);
    positionJson.put("head_sha", headSha);
    positionJson.put("position_type", "text");
    UnixPath path = location.getRevision();
    int line = location.getIndex();
    // Old-side locations use old_path and old_line, all others use new_path and new_line; the path
    // drops its leading slash.
    if (location.isOld()) {
      positionJson.put("old_path", path.withoutLeadingSlash());
      positionJson.put("old_line", Integer.valueOf(1 + line));
    } else {
      positionJson.put("new_path", path.withoutLeadingSlash());
      positionJson.put("new_line", Integer.valueOf(1 + line));
    }
    JSONObject json = new JSONObject();
    json.put("body", comment);
    json.put("position", positionJson);

    putProject("merge_requests/" + mergeRequest.getIid() + "/discussions", JSONObject.class, json);
  }


  public void replyToDiscussion(
      @NotNull GitCommit mergeRequest,
      @NotNull String discussionId,
      @NotNull String replyBody) {

    JSONObject json = new JSONObject();
    json.put("body", replyBody);
    // Appends a note to the existing discussion identified by discussionId.
    putProject("merge_requests/" + mergeRequest.getIid() + "/discussions/" + discussionId + "/notes", JSONObject.class, json);
  }


  public void editComment(
      @NotNull Comment comment,
      @NotNull String commentBody) {

    JSONObject json = new JSONObject();
    json.put("body", commentBody);

    // Only a ReplyableComment carries the merge request revision needed to build the notes path;
    // any other comment type throws RegistrationException.
    if (comment instanceof ReplyableComment) {
      ReplyableComment replyableComment = (ReplyableComment) comment;

      GitCommit revision = replyableComment.getRevision();
      // The merge request number comes from the sequence of the revision's anchor target.
      long iid = revision.getAnchorTarget().getSequence();
      postProject("merge_requests/" + iid + "/notes/" + comment.getId(), JSONObject.class, json);
    } else {
      throw new RegistrationException();
    }
  }


  public void deleteComment(@NotNull Comment comment) {

    if (comment instanceof ReplyableComment) {
      ReplyableComment replyableComment = (ReplyableComment) comment;

      GitCommit revision = replyableComment.getRevision();
      long iid = revision.getAnchorTarget().getSequence();
      // Deletion uses the same notes path as editComment, with an HTTP DELETE.
      deleteProject("merge_requests/" + iid + "/notes/" + comment.getId());
    } else {
      throw new RegistrationException();
    }
  }


  /**
   * Reads id, body, updated_at and author/username, lets the factory build the concrete comment,
   * and appends it to intermediateComments before returning it, so the shared list grows even when
   * the caller ignores the result. The note id is passed twice, as both id and sequence.
   */
  Comment parseComment(@NotNull JSONObject json, @NotNull GitCommit revision, @NotNull MergeRequestCommentFactory processor, @NotNull List intermediateComments) throws IOException {

    long id = BaseHttpRequest.requireJsonValue(json, "id", Long.class);
    String body = BaseHttpRequest.requireJsonValue(json, "body", String.class);
    String updatedAt = BaseHttpRequest.requireJsonValue(json, "updated_at", String.class);
    Date updateDate = parseDate(updatedAt);
    String author = BaseHttpRequest.requireJsonValue(json, "author/username", String.class);
    Comment comment = processor.processComment(project, id, id, revision, updateDate, author, body);
    intermediateComments.add(comment);
    return comment;
  }


  @NotNull
  private Map<Integer, BlockSplit> getProjectMap() throws IOException {
    final Map<Integer, BlockSplit> projects = new HashMap<Integer, BlockSplit>();
    JsonHandler pageCallback = new MergeRequestCollector(this, projects);
    // Pages through the projects the user is a member of; MergeRequestCollector fills the map by
    // numeric project id, and each entry pairs a repository id with a clone URL.
    client.forEachPage("projects?simple=true&membership=true", pageCallback);
    return projects;
  }


  /**
   * Returns null and logs a warning for merge requests that are not opened, have no author, or
   * reference a target or source project missing from the map, so callers skip them.
   */
  @Nullable
  GitCommit parseMergeRequest(JSONObject json, Map projects) throws IOException {
    long id = BaseHttpRequest.requireJsonValue(json, "id", Long.class);
    long iid = BaseHttpRequest.requireJsonValue(json, "iid", Long.class);
    String title = BaseHttpRequest.requireJsonValue(json, "title", String.class);
    String description = Texts.normalize(BaseHttpRequest.getJsonValue(json, "description", String.class));
    Date updateDate = parseDate(BaseHttpRequest.requireJsonValue(json, "updated_at", String.class));
    // Any state other than opened rejects the request before the author and projects are read.
    boolean opened = "opened".equals(BaseHttpRequest.requireJsonValue(json, "state", String.class));
    if (!opened) {
      log.warn("Closed merge request #" + id + " encountered.");
      return null;
    }

    String author = BaseHttpRequest.getJsonValue(json, "author/username", String.class);
    if (author == null) {
      log.warn("No 'author'-information found for merge request #" + id);
      return null;
    }

    int targetProjectId = BaseHttpRequest.requireJsonValue(json, "project_id", Long.class).intValue();
    BlockSplit targetProject = (BlockSplit) projects.get(targetProjectId);
    if (targetProject == null) {
      log.warn("Merge request #" + id + ": target project #" + targetProjectId
               + " not found (this should not be possible).");
      return null;
    }
    // The target project found in the map must be this API's own project.
    Assertions.check(Objects.equals(targetProject.getFirst(), project));

    BranchName targetBranch = BranchName.of(BaseHttpRequest.requireJsonValue(json, "target_branch", String.class));
    RemoteLocation targetUrl = (RemoteLocation) targetProject.getSecond();
    BranchName sourceBranch = BranchName.of(BaseHttpRequest.requireJsonValue(json, "source_branch", String.class));
    TextSource2 sourceHead = ObjectIds.parseShaIo(BaseHttpRequest.requireJsonValue(json, "sha", String.class));
    int sourceProjectId = BaseHttpRequest.requireJsonValue(json, "source_project_id", Long.class).intValue();
    // The source project may be a fork, but it too must be in the member map to be found.
    BlockSplit sourceProject = (BlockSplit) projects.get(sourceProjectId);
    if (sourceProject == null) {
      log.warn("Merge request #" + id + ": source project #" + sourceProjectId + " not found.");
      return null;
    }

    GitLabRepositoryId sourceRepository = (GitLabRepositoryId) sourceProject.getFirst();
    RemoteLocation sourceUrl = (RemoteLocation) sourceProject.getSecond();
    // The anchor key pairs this project with the merge request's iid.
    CommitKey anchorTarget = new CommitKey(project, iid);
    ActivityKind source = new ActivityKind(sourceRepository, sourceUrl, sourceBranch, sourceBranch, new CommitRef(sourceHead));
    // the target commit is resolved through this API on demand
    PullRequestBase target = new PullRequestBase(project, targetUrl, targetBranch, targetBranch, new MergeRequestTargetCommit(anchorTarget, this));
    return new GitCommit(anchorTarget, id, iid, target, source, updateDate, author, title, description, opened);
  }


  /**
   * Both ParseException and NumberFormatException are wrapped in an IOException that quotes the
   * text that failed.
   */
  private Date parseDate(String date) throws IOException {
    try {
      return dateFormat.parse(date);
    } catch (ParseException | NumberFormatException e) {
      throw new IOException("Could not parse date '" + date + "'.", e);
    }
  }


  Object getProjectApi(@NotNull String relativePath, @Nullable Class expectedResult) {
    // Every helper builds 'projects/' plus the escaped project path and the relative path, without
    // a leading slash; relative path 'merge_requests/7' yields 'projects/' followed by the escaped
    // path and '/merge_requests/7'.
    String targetPath = UnixPath.resolve(project.toEscapedPath(), relativePath).withoutLeadingSlash();
    return client.get("projects/" + targetPath, expectedResult);
  }


  /**
   * Despite its name, this sends an HTTP POST and discards the result.
   */
  private void putProject(@NotNull String relativePath, @NotNull Class expectedResult, @NotNull JSONObject json) {

    String targetPath = UnixPath.resolve(project.toEscapedPath(), relativePath).withoutLeadingSlash();
    client.post("projects/" + targetPath, expectedResult, json);
  }


  /**
   * Despite its name, this sends an HTTP PUT and returns the result.
   */
  private Object postProject(@NotNull String relativePath, @NotNull Class expectedResult, @NotNull JSONObject json) {

    String targetPath = UnixPath.resolve(project.toEscapedPath(), relativePath).withoutLeadingSlash();
    return client.put("projects/" + targetPath, expectedResult, json);
  }


  private void deleteProject(@NotNull String relativePath) {

    String targetPath = UnixPath.resolve(project.toEscapedPath(), relativePath).withoutLeadingSlash();
    client.delete("projects/" + targetPath);
  }


  private void streamProject(
      @NotNull String relativePath,
      @NotNull JsonHandler pageCallback) throws IOException {

    String targetPath = UnixPath.resolve(project.toEscapedPath(), relativePath).withoutLeadingSlash();
    // forEachPage drives pageCallback over the pages of the collection.
    this.client.forEachPage("projects/" + targetPath, pageCallback);
  }


  @NotNull
  static GitLabRepositoryId parseProjectRef(JSONObject json) {

    String name = BaseHttpRequest.requireJsonValue(json, "name", String.class);
    // A name containing a slash fails the assertion.
    Assertions.check(!name.contains("/"));
    UnixPath path = UnixPath.fromString(BaseHttpRequest.requireJsonValue(json, "path_with_namespace", String.class));
    // The namespace is the parent of the path: 'group/sub/app' gives 'group/sub'.
    String projectNamespace = path.requireParent().withoutLeadingSlash();
    String givenNamespace = BaseHttpRequest.getJsonValue(json, "namespace/path", String.class);

    // verify that name, namespace and path are consistent
    if (!path.getPath().endsWith("/" + name)) {
      log.warn("Repo path '" + path + "' does not match name '" + name + "'");
    } else if (givenNamespace != null && !path.equals(UnixPath.fromString(projectNamespace + "/" + name))) {
      log.warn("Repo path '" + path + "' does not match namespace '" + projectNamespace + "' with name '" + name + "'");
    }
    return new GitLabRepositoryId(path);
  }


  @NotNull
  static RemoteLocation parseCloneUrl(JSONObject json, @NotNull Protocol protocol) {

    String key;
    // SSH selects ssh_url_to_repo; every other protocol uses the HTTP clone URL.
    if (protocol == Protocol.SSH) {
      key = "ssh_url_to_repo";
    } else {
      key = "http_url_to_repo";
    }
    return RemoteLocation.parse(BaseHttpRequest.requireJsonValue(json, key, String.class));
  }
}
