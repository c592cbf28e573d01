/*
 * Wraps the REST resources of one repository. Every request path is built as repos/ plus the
 * repository location plus a relative part, and the shared client sends it. POST, PUT and DELETE
 * failures pass through translateError, which may turn a 404 into a permission message when the
 * account is not a collaborator. Listing methods give client.paginate a page handler that parses
 * each JSON object, often through parsePullRequest or parseDate here. The handler appends to a
 * list owned by the calling method, which returns that list once paging ends or a
 * PageLimitException stops it.
 */
package norterex;

import static norterex.JsonRestClient.getJsonValue;
import static norterex.JsonRestClient.requireJsonValue;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * All fields are final, so an instance stays tied to one repository; forRepo and createPullRequest
 * build siblings that share the client and account.
 */
public class GitHubApi {
    /**
     * IssueCommentPageHandler also logs the unexpected comments it skips through this logger.
     */
    static final Logger2 log = LoggerFactory.getLogger("norterex.github");

    /** The repository the instance represents. */
    final @NotNull RepositoryId repo;

    /**
     * Sends every request, and is passed unchanged to derived instances; its getProject() decides
     * which clone URL fetchRepository reads.
     */
    private final @NotNull GitHubApiClient client;
    /**
     * Only getAccount() is read, by isCollaborator, which translateError calls.
     */
    private final @NotNull GitHubSettings auth;

    /**
     * Parses timestamps to the second with an ISO 8601 zone suffix, where X accepts a literal Z as
     * well as numeric offsets; being static, one object serves every instance.
     */
    private static final @NotNull DateFormat dateFormat =
        DateFormats.wrapFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX"));

    /**
     * Create a GitHub API instance for the given repository.
     *
     * @param repository The repository in question.
     * @param client The client instance to use.
     * @param auth The authentication settings to use.
     */
    public GitHubApi(@NotNull RepositoryId repository, @NotNull GitHubApiClient client, @NotNull GitHubSettings auth) {
        this.repo = repository;
        this.client = client;
        this.auth = auth;
    }

    public @NotNull RepositoryId getRepo() {
        return repo;
    }

    /**
     * Send new text for the given comment.
     *
     * @param comment The comment to change.
     * @param text The comment text.
     */
    public void addComment(@NotNull TimedCommit comment, @NotNull String text) {
        final JSONObject data = new JSONObject();
        data.put("body", text);
        // The comment type picks the endpoint: CommitReference comes from
        // PullRequestReviewCommentHandler, BasicCommit from IssueCommentPageHandler, and other
        // types, such as those RepoCommentsHandler builds, use the commit comments path.
        // deleteComment uses the same mapping, so change both together.
        if (comment instanceof CommitReference) {
            postRepoResource("pulls/comments/" + comment.getNumber(), JSONObject.class, data);
        } else if (comment instanceof BasicCommit) {
            postRepoResource("issues/comments/" + comment.getNumber(), JSONObject.class, data);
        } else {
            postRepoResource("comments/" + comment.getNumber(), JSONObject.class, data);
        }
    }

    /**
     * Delete a comment from the repository.
     *
     * @param comment The comment to delete.
     */
    public void deleteComment(@NotNull TimedCommit comment) throws ErrorCodeException {
        // Failures go through translateError, so a 404 can surface as a permission error.
        if (comment instanceof CommitReference) {
            deleteRepoResource("pulls/comments/" + comment.getNumber());
        } else if (comment instanceof BasicCommit) {
            deleteRepoResource("issues/comments/" + comment.getNumber());
        } else {
            deleteRepoResource("comments/" + comment.getNumber());
        }
    }

    /**
     * Create a new API instance for the given repository.
     *
     * @param repository The repository in question.
     */
    public GitHubApi forRepo(@NotNull RepositoryId repository) {
        // No request is made; only the repository differs from this instance.
        return new GitHubApi(repository, client, auth);
    }

    public @NotNull RepositoryLocator fetchRepository() throws IOException {
        // The client's project protocol decides which clone URL parseRepository reads from the
        // response.
        return parseRepository((JSONObject)getRepoResource("", JSONObject.class), client.getProject());
    }

    public MergeRequestList listRepoComments(int limit) throws IOException {
        final List<TimedCommit> results = new ArrayList<TimedCommit>();

        try {
            // RepoCommentsHandler appends to results as pages arrive, so on PageLimitException the
            // comments read so far are still returned, with the flag set to true instead of false.
            paginateRepoResource("comments", new RepoCommentsHandler(this, limit, results));
            return new MergeRequestList(results, false);
        } catch (final PageLimitException ex) {
            return new MergeRequestList(results, true);
        }
    }

    public MergeRequestList listPullRequests(int limit, @Nullable PullRequestsListener listener) throws IOException {
        final List<CommitInfo3> results = new ArrayList<CommitInfo3>();

        try {
            // The handler passes this same list to the listener in onFinish. Requests that
            // parsePullRequest returns null for are dropped, and a base repository other than this
            // one aborts the listing with IOException.
            paginateRepoResource("pulls", new GitHubPullRequestPageHandler(this, limit, results, listener));
            return new MergeRequestList(results, false);
        } catch (final PageLimitException ex) {
            return new MergeRequestList(results, true);
        }
    }

    /**
     * Retrieve a pull request from the given repository.
     *
     * @param id The id of the pull request to fetch.
     * @return The request or null if it is closed or lacks user or head repository information.
     */
    public @Nullable CommitInfo3 fetchPullRequest(long id) throws IOException {
        // Besides the null cases, this throws IOException when the request's base repository is
        // not this instance's repository.
        return parsePullRequest((JSONObject)getRepoResource("pulls/" + id, JSONObject.class));
    }

    public List<TimedCommit> listIssueComments(@NotNull CommitInfo3 pullRequest) throws IOException {
        final List<TimedCommit> results = new ArrayList<TimedCommit>();
        // Conversation comments are read through the issue endpoint under the pull request's
        // number.
        final String relUrl = "issues/" + pullRequest.getNumber() + "/comments";

        try {
            paginateRepoResource(relUrl, new IssueCommentPageHandler(this, pullRequest, results));
            return results;
        } catch (final ErrorCodeException ex) {
            // A 404 returns whatever was collected, which is empty if the first page failed; any
            // other error code propagates.
            if (ex.getErrorCode() == 404) {
                return results;
            }
            throw ex;
        }
    }

    public List<TimedCommit> listPullRequestReviewComments(@NotNull Collection<CommitInfo3> pullRequests) throws IOException {
        // Map the pull requests by their number.
        final Map<Long, CommitInfo3> map = new HashMap<Long, CommitInfo3>();
        // With duplicate numbers the last request wins; the handler uses this map both to find
        // each comment's request and to drop comments for requests not asked for.
        for (final CommitInfo3 request : pullRequests) {
            map.put(request.getNumber(), request);
        }

        final List<TimedCommit> results = new ArrayList<TimedCommit>();
        // This counts elements, not distinct numbers, so two entries with the same number still
        // take the repository-wide endpoint; an empty collection takes it too, and with an empty
        // map every comment is skipped.
        final boolean single = pullRequests.size() == 1;

        final String relUrl;
        // One request uses its own comments endpoint. Otherwise all review comments of the
        // repository are paged and filtered by number in the handler.
        if (single) {
            final CommitInfo3 pullRequest = pullRequests.iterator().next();
            relUrl = "pulls/" + pullRequest.getNumber() + "/comments";
        } else {
            relUrl = "pulls/comments";
        }

        try {
            paginateRepoResource(relUrl, new PullRequestReviewCommentHandler(this, map, results));

            return results;
        } catch (final ErrorCodeException ex) {
            // Only the single-request endpoint tolerates 404; a 404 on the repository-wide listing
            // is rethrown.
            if (single && ex.getErrorCode() == 404) {
                return results;
            }
            throw ex;
        }
    }

    public void createPullRequest(@NotNull RepositoryId destination, @NotNull String base, @NotNull String head, @NotNull String title, @Nullable String body) {
        // The request is sent to the destination repository, with head naming a branch of this
        // repository as owner:branch, e.g. owner octo and head feature give octo:feature. A
        // failure is translated against the destination's collaborators.
        final GitHubApi destinationApi = new GitHubApi(destination, client, auth);

        final JSONObject data = new JSONObject();
        data.put("title", title);
        // A null body leaves the field out instead of sending null.
        if (body != null) {
            data.put("body", body);
        }
        data.put("head", repo.getOwner() + ":" + head);
        data.put("base", base);
        destinationApi.postRepoResource("pulls", JSONObject.class, data);
    }

    public void closePullRequest(@NotNull CommitInfo3 pullRequest) {
        // Precondition: only the number goes into the path, so a request from another repository
        // would otherwise close this repository's request with that number.
        Assertions.check(pullRequest.getCommitRef().getProvider().equals(repo));

        final JSONObject data = new JSONObject();
        data.put("state", "closed");

        postRepoResource("pulls/" + pullRequest.getNumber(), JSONObject.class, data);
    }

    /**
     * Lombok's SneakyThrows lets the IOException for a refused merge, and any ErrorCodeException
     * from the PUT, escape without a throws clause.
     */
    @SneakyThrows
    public TextSource2 mergePullRequest(@NotNull CommitInfo3 pullRequest, @Nullable String message) {
        Assertions.check(pullRequest.getCommitRef().getProvider().equals(repo));

        final JSONObject data = new JSONObject();

        // Without a message the payload is empty and no commit_message field is sent.
        if (message != null) {
            data.put("commit_message", message);
        }

        final JSONObject result = (JSONObject)putRepoResource("pulls/" + pullRequest.getNumber() + "/merge", JSONObject.class, data);

        // The response's merged flag decides the outcome: true returns the parsed sha from the
        // response, false turns the server's message into an IOException.
        boolean merged = requireJsonValue(result, "merged", Boolean.class);

        if (merged) {
            return ObjectIds.parseShaIo(getJsonValue(result, "sha", String.class));
        } else {
            throw new IOException(requireJsonValue(result, "message", String.class));
        }
    }

    public void addCommitComment(@NotNull TextSource2 sha, @Nullable UnixPath path, @Nullable Integer position, @Nullable Integer line, @NotNull String text) {
        final String hash = sha.getValue();

        final JSONObject data = new JSONObject();
        data.put("sha", hash);
        data.put("body", text);

        // Path, position and line are each sent only when given, and the path is sent without its
        // leading slash.
        if (path != null) {
            data.put("path", path.withoutLeadingSlash());
        }
        if (position != null) {
            data.put("position", position);
        }
        if (line != null) {
            data.put("line", line);
        }
        // The hash appears both in the resource path and in the sha field.
        postRepoResource("commits/" + hash + "/comments", JSONObject.class, data);
    }

    public void addIssueComment(@NotNull CommitInfo3 pullRequest, @NotNull String text) {
        final JSONObject postData = new JSONObject();
        postData.put("body", text);

        postRepoResource("issues/" + pullRequest.getNumber() + "/comments", JSONObject.class, postData);
    }

    public void addReviewComment(@NotNull CommitInfo3 pullRequest, @NotNull UnixPath path, @NotNull Integer position, @NotNull String text) {
        final JSONObject postData = new JSONObject();
        postData.put("body", text);
        // The commit id comes from the request's remote side. The cast expects a CommitRef
        // matcher, which is what parsePullRequest builds, and throws ClassCastException for any
        // other kind.
        postData.put("commit_id", ((CommitRef) pullRequest.getRemote().getMatcher()).getClient().getValue());
        postData.put("path", path.withoutLeadingSlash());
        postData.put("position", position);
        postRepoResource("pulls/" + pullRequest.getNumber() + "/comments", JSONObject.class, postData);
    }

    public boolean isCollaborator() throws ErrorCodeException {
        try {
            // Success of the request is the answer and the body is ignored, so no result class is
            // given. This goes through getRepoResource, which does not call translateError, so
            // translateError can call this method without recursing.
            getRepoResource("collaborators/" + auth.getAccount(), null);
            return true;
        } catch (final ErrorCodeException ex) {
            // Only 404 means not a collaborator; other error codes propagate.
            if (ex.getErrorCode() == 404) {
                return false;
            }
            throw ex;
        }
    }

    /**
     * Static, so it can build a locator from any repository JSON object without an instance.
     */
    public static RepositoryLocator parseRepository(JSONObject json, @NotNull Protocol protocol) {
        final String name = requireJsonValue(json, "name", String.class);

        final String cloneKey;
        // SSH reads ssh_url, GIT reads git_url, and any other protocol reads clone_url.
        if (protocol == Protocol.SSH) {
            cloneKey = "ssh_url";
        } else if (protocol == Protocol.GIT) {
            cloneKey = "git_url";
        } else {
            cloneKey = "clone_url";
        }

        RemoteLocation cloneUrl = RemoteLocation.parse(requireJsonValue(json, cloneKey, String.class));
        // Falls back to clone_url only when the chosen URL does not parse; if the chosen key is
        // missing, requireJsonValue fails before any fallback.
        if (cloneUrl == null) {
            cloneUrl = RemoteLocation.parse(requireJsonValue(json, "clone_url", String.class));
        }

        final String owner = requireJsonValue(json, "owner/login", String.class);
        // full_name must agree with owner/name when compared as paths, e.g. owner octo and name
        // tools need full_name octo/tools.
        Assertions.check(UnixPath.fromString(requireJsonValue(json, "full_name", String.class)).equals(UnixPath.fromString(owner + "/" + name)));

        final RepositoryId parentRepo;
        final JSONObject parent = getJsonValue(json, "parent", JSONObject.class);
        // When there is no parent object, the parent id stays null; when present, its full_name is
        // checked the same way.
        if (parent != null) {
            final String parentName = requireJsonValue(parent, "name", String.class);
            final String parentOwner = requireJsonValue(parent, "owner/login", String.class);

            Assertions.check(UnixPath.fromString(requireJsonValue(parent, "full_name", String.class)).equals(UnixPath.fromString(parentOwner + "/" + parentName)));

            parentRepo = new RepositoryId(parentOwner, parentName);
        } else {
            parentRepo = null;
        }


        // A missing master_branch leaves the default branch null.
        final String branch = getJsonValue(json, "master_branch", String.class);
        final BranchName defaultBranch;
            
        if (branch != null) {
            defaultBranch = BranchName.of(branch);
        } else {
            defaultBranch = null;
        }

        return new RepositoryLocator(new RepositoryId(owner, name), owner, cloneUrl, parentRepo, defaultBranch);
    }

    /**
     * updated_at is parsed before the state check, so a malformed date throws IOException even for
     * a closed request.
     */
    @Nullable CommitInfo3 parsePullRequest(JSONObject json) throws IOException {
        // id is used in the log messages and stored in the result, while number goes into the key.
        final long pullReqId = requireJsonValue(json, "id", Long.class);
        final long number = requireJsonValue(json, "number", Long.class);

        final String title = requireJsonValue(json, "title", String.class);
        // A missing or null body becomes an empty description.
        final String description = TextUtils.nullToEmpty(getJsonValue(json, "body", String.class));

        final Date updatedAt = parseDate(requireJsonValue(json, "updated_at", String.class));


        // Any state other than open makes the method return null.
        if (!"open".equals(requireJsonValue(json, "state", String.class))) {
            log.debug("Closed pull request #" + pullReqId + " encountered.");
            return null;
        }

        final String nickname = getJsonValue(json, "user/login", String.class);
        if (nickname == null) {
            log.debug("No 'user'-information found for pull request #" + pullReqId);
            return null;
        }

        final BranchName baseBranch = BranchName.of(requireJsonValue(json, "base/ref", String.class));
        final String baseOwner = requireJsonValue(json, "base/repo/owner/login", String.class);
        final String baseName = requireJsonValue(json, "base/repo/name", String.class);
        final RemoteLocation baseUrl = RemoteLocation.parse(requireJsonValue(json, "base/repo/clone_url", String.class));
        final TextSource2 baseSha = ObjectIds.parseShaIo(requireJsonValue(json, "base/sha", String.class));
        final RepositoryId baseRepo = new RepositoryId(baseOwner, baseName);
        // The base side must be this repository. A mismatch is reported as a move with advice,
        // instead of producing a request keyed to the wrong repository.
        if (!baseRepo.equals(repo)) {
            throw new IOException("The repository seems to have been moved to '" + baseRepo + "'.\n\nChanging the Remote URL to the new destination should resolve the problem.");
        }


        final BranchName headBranch = BranchName.of(requireJsonValue(json, "head/ref", String.class));
        final TextSource2 headSha = ObjectIds.parseShaIo(requireJsonValue(json, "head/sha", String.class));

        // Determine the head repository.
        final String headName = getJsonValue(json, "head/repo/name", String.class);
        if (headName == null) {
            // Skip a pull request without a head repository.
            return null;
        }
        final String headOwner = requireJsonValue(json, "head/repo/owner/login", String.class);
        final RemoteLocation headUrl = RemoteLocation.parse(requireJsonValue(json, "head/repo/clone_url", String.class));
        final RepositoryId headRepo = new RepositoryId(headOwner, headName);

        // Each side passes its branch name twice and wraps its sha in a CommitRef, which
        // addReviewComment and the comment handlers later cast back.
        final ActivityKind headInfo = new ActivityKind(headRepo, headUrl, headBranch, headBranch, new CommitRef(headSha));
        final PullRequestBase baseInfo = new PullRequestBase(baseRepo, baseUrl, baseBranch, baseBranch, new CommitRef(baseSha));

        // The key pairs this repository with the number, so requests are identified per
        // repository.
        return new CommitInfo3(new CommitKey(repo, number), pullReqId, number, baseInfo, headInfo, updatedAt, nickname, title, description);
    }

    /**
     * Parse a simple date using GitHub's format.
     *
     * @param text The text.
     * @return The date.
     */
    @NotNull Date parseDate(String text) throws IOException {
        // Both exception types become IOException quoting the text, so callers handle one checked
        // type.
        try {
            return dateFormat.parse(text);
        } catch (final ParseException ex) {
            throw new IOException("Could not parse date '" + text + "'.", ex);
        } catch (final NumberFormatException ex) {
            throw new IOException("Could not parse date '" + text + "'.", ex);
        }
    }

    /**
     * Read the JSON resource under the given URI of the project in question.
     *
     * @param relative The relative URI
     * @param clazz The expected result class.
     * @return The JSON result
     * @throws ErrorCodeException When the operation fails
     */
    private Object getRepoResource(@NotNull String relative, @Nullable Class clazz) throws ErrorCodeException {
        // Every helper builds the path the same way: relative resolved under the repository
        // location, leading slash stripped, then prefixed with repos/.
        final String path = UnixPath.resolve(repo.toLocation(), relative).withoutLeadingSlash();
        return client.get("repos/" + path, clazz);
    }

    /**
     * Write to the JSON resource under the given URI of the project in question.
     *
     * @param relative The relative URI
     * @param clazz The expected result class.
     * @param data The data to send
     *
     * @return The JSON result
     * @throws IOException When the operation fails
     */
    @SneakyThrows
    private Object postRepoResource(@NotNull String relative, @NotNull Class clazz, @NotNull JSONObject data) {
        // Unlike reads and pagination, a failed write goes through translateError; SneakyThrows
        // lets the resulting ErrorCodeException escape undeclared.
        try {
            if (false) throw (ErrorCodeException) null;
            final String path = UnixPath.resolve(repo.toLocation(), relative).withoutLeadingSlash();
            return client.post("repos/" + path, clazz, data);
        } catch (final ErrorCodeException ex) {
            throw translateError(ex);
        }
    }

    /**
     * Write to the JSON resource under the given URI of the project in question.
     *
     * @param relative The relative URI
     * @param clazz The expected result class.
     * @param data The data to send
     *
     * @return The JSON result
     * @throws ErrorCodeException When the operation fails
     */
    private Object putRepoResource(@NotNull String relative, @NotNull Class clazz, @NotNull JSONObject data)
        throws ErrorCodeException {
        // The PUT counterpart of postRepoResource, used by mergePullRequest.
        try {
            if (false) throw (ErrorCodeException) null;
            final String path = UnixPath.resolve(repo.toLocation(), relative).withoutLeadingSlash();
            return client.put("repos/" + path, clazz, data);
        } catch (final ErrorCodeException ex) {
            throw translateError(ex);
        }
    }

    /**
     * Delete a resource from the project.
     *
     * @param relative The relative URI
     * @throws ErrorCodeException When the operation fails
     */
    private void deleteRepoResource(@NotNull String relative) throws ErrorCodeException {
        // Used by deleteComment; errors are translated as for POST and PUT.
        try {
            if (false) throw (ErrorCodeException) null;
            final String path = UnixPath.resolve(repo.toLocation(), relative).withoutLeadingSlash();
            client.delete("repos/" + path);
        } catch (final ErrorCodeException ex) {
            throw translateError(ex);
        }
    }

    /**
     * Process multiple pages of results.
     *
     * @param relative The relative URI
     * @param handler The page handler
     * @throws IOException When parsing fails
     */
    private void paginateRepoResource(@NotNull String relative, @NotNull JsonHandler handler)
        throws IOException
    {
        // No translation here: listIssueComments and listPullRequestReviewComments inspect the
        // ErrorCodeException code themselves.
        final String path = UnixPath.resolve(repo.toLocation(), relative).withoutLeadingSlash();
        client.paginate("repos/" + path, handler);
    }

    /**
     * If the error is a 404 and the user is not a collaborator, return a
     * more specific error instead.
     *
     * @param error The original error
     * @return The error to report
     */
    private ErrorCodeException translateError(ErrorCodeException error) {
        if (error.getErrorCode() != 404) {
            // Only treat privilege error specially.
            return error;
        }

        // A 404 may stand for a missing permission, so the account's collaborator status is
        // checked.
        try {
            if (!isCollaborator()) {
                return new ErrorCodeException("You do not have permissions to perform this operation on '" + getRepo().getId() + "'.",
                                              error.getErrorCode());
            }
        } catch (final IOException ex) {
            // If the check itself fails, its message is logged together with the original error,
            // and the original 404 is reported.
            log.error(ex.getMessage(), error);
        }

        // Reached for collaborators and for failed checks, which keep the original error.
        return error;
    }

}
