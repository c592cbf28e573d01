/*
 * Wraps a REST client for one repository. Every request path is resolved under projects/ plus that
 * repository's path, and forProject makes a sibling client that shares the same REST client.
 * Comment, decline and merge operations build JSON bodies and send them to the repository that
 * owns the pull request, found from its commit ref's provider. Listing methods fetch all pages
 * through handler objects that parse each JSON element back into StashCommitData, events or
 * entries, and parseComment recurses through reply trees.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * TextSource for one Bitbucket Server project repository; every request path is resolved under
 * "projects/" plus that repository's path.
 */
public class StashClient
{
	/**
	 * FileCommentsHandler also logs through this when it skips a comment that has no anchor.
	 */
	static final Logger2 logger = LoggerFactory.getLogger("norterex.stash");

	/**
	 * All relative request paths resolve under this repository, and parsed pull requests must
	 * target it.
	 */
	private final RepositoryId2 project;

	/**
	 * Every client created by forProject shares this REST client.
	 */
	private final GitLabRestClient client;

	/**
	 * Builds a repository location from its JSON: the id comes from slug and project key, the
	 * clone URL for the protocol is required, and the origin id is set only when an origin object
	 * is present, otherwise null.
	 */
	public static RepositoryLocation parseRepositoryLocation(JSONObject json, @NotNull Protocol protocol) throws IOException
	{
		RepositoryId2 project = parseProject(json);

		// With required=true, findCloneUrl throws IOException rather than returning null, so this
		// null check does not fire for missing links.
		RemoteLocation cloneUrl = Checks.checkNotNull(findCloneUrl(json, protocol, "repository " + project.getName(), true));

		JSONObject originJson = JsonRestClient.getJsonValue(json, "origin", JSONObject.class);
		RepositoryId2 origin = originJson != null ? parseProject(originJson) : null;

		return new RepositoryLocation(project, project.getName(), cloneUrl, origin);
	}

	public StashClient(@NotNull RepositoryId2 project, @NotNull GitLabRestClient client)
	{
		this.project = project;
		this.client = client;
	}

	public @NotNull RepositoryId2 getProject()
	{
		return project;
	}

	/**
	 * Sends a PUT to the comment's URL under the pull request from getTargetRef, with the new text
	 * and a version field taken from getId. Any comment that is not a HasTargetRef raises
	 * RegistrationException.
	 */
	public void editComment(@NotNull AbstractRevision comment, @NotNull String text)
	{
		JSONObject body = new JSONObject();
		body.put("version", Long.valueOf(comment.getId()));
		body.put("text", text);

		if (comment instanceof HasTargetRef) {
			StashCommitData pr = ((HasTargetRef) comment).getTargetRef();
			// The request goes to the repository that owns the pull request, which may differ from
			// this client's project, and getAge() fills the pull-request segment of the path.
			forProject((RepositoryId2) pr.getCommitRef().getProvider())
				.put(
					"pull-requests/" + pr.getAge() + "/comments/" + comment.getId(),
					JSONObject.class, body);
		}
		else {
			throw new RegistrationException();
		}
	}

	/**
	 * Deletes through the comment's URL with a version query parameter; comments that are not
	 * HasTargetRef raise RegistrationException.
	 */
	public void deleteComment(@NotNull AbstractRevision comment)
	{
		if (comment instanceof HasTargetRef) {
			StashCommitData pr = ((HasTargetRef) comment).getTargetRef();
			forProject((RepositoryId2) pr.getCommitRef().getProvider())
				.delete("pull-requests/" + pr.getAge() + "/comments/" + comment.getId() + "?version="
					+ comment.getId());
		}
		else {
			throw new RegistrationException();
		}
	}

	/**
	 * Posts a new comment to the pull request whose parent object holds the id of the comment
	 * being answered.
	 */
	public void replyToComment(@NotNull AbstractRevision comment, @NotNull String text)
	{
		JSONObject parent = new JSONObject();
		parent.put("id", comment.getId());

		JSONObject body = new JSONObject();
		body.put("text", text);
		body.put("parent", parent);

		if (comment instanceof HasTargetRef) {
			StashCommitData pr = ((HasTargetRef) comment).getTargetRef();
			forProject((RepositoryId2) pr.getCommitRef().getProvider())
				.post("pull-requests/" + pr.getAge() + "/comments", JSONObject.class, body);
		}
		else {
			throw new RegistrationException();
		}
	}

	/**
	 * Note that this does not support replying.
	 */
	public void createComment(@NotNull String text, @Nullable VersionRef anchor, @NotNull StashCommitData pr)
	{
		// Without an anchor the body holds only text; with one, it also gets a file-line anchor.
		StashClient projectClient = forProject((RepositoryId2) pr.getCommitRef().getProvider());

		JSONObject body = new JSONObject();
		body.put("text", text);

		if (anchor != null) {
			int lineNumber = anchor.getIndex() + 1;

			JSONObject anchorObject = new JSONObject();
			body.put("anchor", anchorObject);
			anchorObject.put("path", anchor.getRevision().withoutLeadingSlash());
			anchorObject.put("line", Integer.valueOf(lineNumber));

			// Old-side refs are sent as a REMOVED line on the FROM side, and new-side refs as an
			// ADDED line on the TO side.
			if (anchor.isOld()) {
				anchorObject.put("lineType", "REMOVED");
				anchorObject.put("fileType", "FROM");
			}
			else {
				anchorObject.put("lineType", "ADDED");
				anchorObject.put("fileType", "TO");
			}
		}

		projectClient.post("pull-requests/" + pr.getAge() + "/comments", JSONObject.class, body);
	}

	/**
	 * Only the repository differs from this client; the REST client is shared.
	 */
	public StashClient forProject(@NotNull RepositoryId2 repository)
	{
		return new StashClient(repository, client);
	}

	public @NotNull RepositoryLocation getRepositoryLocation() throws IOException
	{
		// Fetches the repository's own JSON and parses it using the protocol the REST client
		// reports.
		return parseRepositoryLocation((JSONObject) fetch("", JSONObject.class), client.getServerInfo());
	}

	/**
	 * Collects every pull request page by page. If the fetch stops with PageLimitException, the
	 * requests read so far are returned with the boolean set to true.
	 */
	public MergeRequestList listPullRequests(int priority, @Nullable StashPullRequestsListener listener)
	{
		ArrayList<StashCommitData> list = new ArrayList<>();

		try {
			if (false) throw (PageLimitException) null;
			fetchAllPages(
				"pull-requests",
				new PullRequestHandler(this, priority, list, listener));

			return new MergeRequestList(list, false);
		}
		catch (PageLimitException e) {
			return new MergeRequestList(list, true);
		}
	}

	/**
	 * The body names both refs by branch and by repository slug plus project key, with name left
	 * null, and marks the request open. Reviewers are added by user name only when the list is not
	 * empty. The request is posted to the target repository.
	 */
	@SneakyThrows
	public void createPullRequest(
		@NotNull RepositoryId2 targetRepository,
		@NotNull BranchName targetBranch,
		@NotNull BranchName sourceBranch,
		@NotNull String title,
		@Nullable String description,
		List reviewers)
	{
		JSONObject projectKey = new JSONObject();
		projectKey.put("key", project.getOwnerName());

		JSONObject sourceRepo = new JSONObject();
		sourceRepo.put("slug", project.getName());
		sourceRepo.put("name", null);
		sourceRepo.put("project", projectKey);

		JSONObject fromRef = new JSONObject();
		fromRef.put("id", sourceBranch.refName());
		fromRef.put("repository", sourceRepo);

		JSONObject targetProjectKey = new JSONObject();
		targetProjectKey.put("key", targetRepository.getOwnerName());

		JSONObject targetRepo = new JSONObject();
		targetRepo.put("slug", targetRepository.getName());
		targetRepo.put("name", null);
		targetRepo.put("project", targetProjectKey);

		JSONObject toRef = new JSONObject();
		toRef.put("id", targetBranch.refName());
		toRef.put("repository", targetRepo);

		JSONObject body = new JSONObject();
		body.put("title", title);

		if (description != null) {
			body.put("description", description);
		}

		body.put("state", "OPEN");
		body.put("open", Boolean.TRUE);
		body.put("closed", Boolean.FALSE);
		body.put("fromRef", fromRef);
		body.put("toRef", toRef);

		// reviewers must not be null, because size() is called on it here and again in the catch.
		if (reviewers.size() > 0) {
			JSONArray reviewersArray = new JSONArray();

			for (Iterator iterator = reviewers.iterator(); iterator.hasNext();) {
				String reviewer = (String) iterator.next();

				JSONObject user = new JSONObject();
				user.put("name", reviewer);

				JSONObject reviewerEntry = new JSONObject();
				reviewerEntry.put("user", user);

				reviewersArray.add(reviewerEntry);
			}

			body.put("reviewers", reviewersArray);
		}

		try {
			if (false) throw (ErrorCodeException) null;
			forProject(targetRepository).post("pull-requests/", JSONObject.class, body);
		}
		catch (ErrorCodeException e) {
			// A 500 error while reviewers were given is rethrown with a hint about invalid
			// reviewers, and every other error is rethrown unchanged.
			if (e.getErrorCode() == 500 && reviewers.size() > 0) {
				throw new DetailedIOException(e.getMessage(), "This may have been caused by trying to assign to invalid reviewers.");
			}

			throw e;
		}
	}

	/**
	 * Sends the pull request's version, from getId, both in the body and in the query string, to
	 * the owning repository; merge below does the same.
	 */
	public void decline(StashCommitData pr)
	{
		JSONObject body = new JSONObject();
		body.put("version", Long.valueOf(pr.getId()));

		forProject((RepositoryId2) pr.getCommitRef().getProvider())
			.post(
				"pull-requests/" + pr.getAge() + "/decline?version=" + pr.getId(),
				JSONObject.class, body);
	}

	public void merge(StashCommitData pr)
	{
		JSONObject body = new JSONObject();
		body.put("version", Long.valueOf(pr.getId()));

		forProject((RepositoryId2) pr.getCommitRef().getProvider())
			.post(
				"pull-requests/" + pr.getAge() + "/merge?version=" + pr.getId(),
				JSONObject.class, body);
	}

	/**
	 * Reads general comments from the activity feed filtered to comment activities. A
	 * PageLimitException returns the events gathered so far with the boolean set to true.
	 */
	public MergeRequestList listComments(
		@NotNull StashCommitData pr, @NotNull TextSource2 revision,
		int priority)
	{
		ArrayList<ReferencedEvent> evtList = new ArrayList<>();

		try {
			if (false) throw (PageLimitException) null;
			fetchAllPages(
				"pull-requests/" + pr.getAge() + "/activities?fromType=COMMENTS",
				new ActivityHandler(this, priority, pr, revision, evtList));

			return new MergeRequestList(evtList, false);
		}
		catch (PageLimitException e) {
			return new MergeRequestList(evtList, true);
		}
	}

	/**
	 * Fetches all changed paths first, then fetches each path's comments with the path URL-encoded
	 * into the query. Every handler appends to one list, so comments come out grouped by file in
	 * change order.
	 */
	public List listFileComments(@NotNull StashCommitData pr, @NotNull TextSource2 revision)
	{
		ArrayList comments = new ArrayList();
		ArrayList paths = new ArrayList();
		fetchAllPages(
			"pull-requests/" + pr.getAge() + "/changes",
			new ChangedPathsHandler(this, paths));

		for (Iterator iterator = paths.iterator(); iterator.hasNext();) {
			String path = (String) iterator.next();
			String url = "pull-requests/" + pr.getAge() + "/comments?path=" + TextUtils.urlEncode(path);
			FileCommentsHandler handler = new FileCommentsHandler(this, pr, revision, comments);
			fetchAllPages(url, handler);
		}

		return comments;
	}

	/**
	 * Maps one pull request JSON object to StashCommitData. The source clone URL is optional, and
	 * without it no clone branch is set.
	 */
	@Nullable StashCommitData parsePullRequest(JSONObject json) throws IOException
	{
		long id = JsonRestClient.requireJsonValue(json, "id", Long.class).longValue();
		long version = JsonRestClient.requireJsonValue(json, "version", Long.class).longValue();

		JSONObject fromRef = JsonRestClient.requireJsonValue(json, "fromRef", JSONObject.class);
		JSONObject fromRepo = JsonRestClient.requireJsonValue(fromRef, "repository", JSONObject.class);

		RepositoryId2 sourceProject = parseProject(fromRepo);
		BranchName sourceBranch = BranchName.of(JsonRestClient.requireJsonValue(fromRef, "id", String.class));
		RemoteLocation sourceUrl = findCloneUrl(fromRepo, client.getServerInfo(), "pull request " + id, false);

		// latestChangeset is read first, and latestCommit is required only when latestChangeset is
		// absent.
		String sourceCommit = JsonRestClient.getJsonValue(fromRef, "latestChangeset", String.class);

		if (sourceCommit == null) {
			sourceCommit = JsonRestClient.requireJsonValue(fromRef, "latestCommit", String.class);
		}

		TextSource2 sourceRevision = ObjectIds.parseShaIo(sourceCommit);

		Date createdDate = new Date(JsonRestClient.requireJsonValue(json, "createdDate", Long.class).longValue());

		JSONObject toRefJson = JsonRestClient.requireJsonValue(json, "toRef", JSONObject.class);
		JSONObject toRepo = JsonRestClient.requireJsonValue(toRefJson, "repository", JSONObject.class);

		RepositoryId2 targetProject = parseProject(toRepo);
		BranchName targetBranch = BranchName.of(JsonRestClient.requireJsonValue(toRefJson, "id", String.class));

		String targetCommit = JsonRestClient.getJsonValue(toRefJson, "latestChangeset", String.class);

		if (targetCommit == null) {
			targetCommit = JsonRestClient.requireJsonValue(toRefJson, "latestCommit", String.class);
		}

		TextSource2 targetRevision = ObjectIds.parseShaIo(targetCommit);
		RemoteLocation targetUrl = findCloneUrl(toRepo, client.getServerInfo(), "pull request " + id, false);

		String title = JsonRestClient.requireJsonValue(json, "title", String.class);
		String description = JsonRestClient.getJsonValue(json, "description", String.class);
		String authorSlug = JsonRestClient.requireJsonValue(json, "author/user/slug", String.class);

		// This check runs only after every required field is read, so a malformed object fails on
		// the missing field first.
		if (!targetProject.equals(project)) {
			throw new RegistrationException(targetProject + " " + project);
		}

		BranchName cloneBranch = sourceUrl != null ? sourceBranch : null;

		ActivityKind source =
			new ActivityKind(
				sourceProject, sourceUrl, sourceBranch, cloneBranch, new CommitRef(sourceRevision));

		// The target branch fills both branch slots of the base.
		PullRequestBase target =
			new PullRequestBase(
				targetProject, targetUrl, targetBranch, targetBranch, new CommitRef(targetRevision));

		return new StashCommitData(
			new CommitKey(project, id), version, target, source, createdDate, authorSlug, title, description);
	}

	/**
	 * fetch, post, put, delete and fetchAllPages all resolve the path against project.toPath(),
	 * remove the leading slash and prefix projects/.
	 */
	private Object fetch(@NotNull String path, @Nullable Class type)
	{
		String relative = UnixPath.resolve(project.toPath(), path).withoutLeadingSlash();
		return client.get("projects/" + relative, type);
	}

	private Object post(@NotNull String path, @NotNull Class type, @NotNull JSONObject body)
	{
		String relative = UnixPath.resolve(project.toPath(), path).withoutLeadingSlash();
		return client.post("projects/" + relative, type, body);
	}

	private Object put(@NotNull String path, @NotNull Class type, @NotNull JSONObject body)
	{
		String relative = UnixPath.resolve(project.toPath(), path).withoutLeadingSlash();
		return client.put("projects/" + relative, type, body);
	}

	private void delete(@NotNull String path)
	{
		String relative = UnixPath.resolve(project.toPath(), path).withoutLeadingSlash();
		client.delete("projects/" + relative);
	}

	private void fetchAllPages(@NotNull String path, @NotNull JsonHandler handler)
	{
		String relative = UnixPath.resolve(project.toPath(), path).withoutLeadingSlash();
		client.fetchAllPages("projects/" + relative, handler);
	}

	/**
	 * Reads one comment's required fields, builds it through the factory with the given parent,
	 * then recurses depth-first into its comments array with the new object as parent. Each
	 * comment's revision comes from the pull request's remote matcher, not from the JSON.
	 */
	void parseComment(
		@NotNull JSONObject object, @NotNull StashCommitData pr, @NotNull CommentFactory factory,
		@Nullable HasTargetRef parent)
	{
		long id = JsonRestClient.requireJsonValue(object, "id", Long.class).longValue();
		long version = JsonRestClient.requireJsonValue(object, "version", Long.class).longValue();
		String text = JsonRestClient.requireJsonValue(object, "text", String.class);

		Date updatedDate = new Date(JsonRestClient.requireJsonValue(object, "updatedDate", Long.class).longValue());
		String author = JsonRestClient.requireJsonValue(object, "author/slug", String.class);

		HasTargetRef comment = factory.createComment(project, id, version, ((CommitRef) pr.getRemote().getMatcher()).getClient(), updatedDate, author, text, parent);
		JSONArray children = JsonRestClient.getJsonValue(object, "comments", JSONArray.class);

		if (children != null) {
			for (Iterator iterator = children.iterator(); iterator.hasNext();) {
				JSONObject child = (JSONObject) iterator.next();
				parseComment(child, pr, factory, comment);
			}
		}
	}

	/**
	 * For HTTPS, tries the cloneUrl field first, then scans links/clone for the first entry named
	 * http or https; for SSH, it scans for the entry named ssh. If nothing fits, it returns null
	 * when not required and otherwise throws IOException, whose message says whether the links
	 * were absent or none matched.
	 */
	private static @Nullable RemoteLocation findCloneUrl(
		JSONObject json, @NotNull Protocol protocol, @NotNull String description, boolean required)
		throws IOException
	{
		RemoteLocation cloneUrl = null;

		if (protocol == Protocol.HTTPS) {
			String cloneUrlText = JsonRestClient.getJsonValue(json, "cloneUrl", String.class);

			if (cloneUrlText != null) {
				cloneUrl = RemoteLocation.parse(cloneUrlText);
			}
		}

		if (cloneUrl == null) {
			JSONArray cloneLinks = JsonRestClient.getJsonValue(json, "links/clone", JSONArray.class);

			if (cloneLinks != null) {
				for (Iterator iterator = cloneLinks.iterator(); iterator.hasNext();) {
					JSONObject linkJson = (JSONObject) iterator.next();
					String linkName = JsonRestClient.requireJsonValue(linkJson, "name", String.class);
					String href = JsonRestClient.requireJsonValue(linkJson, "href", String.class);

					if (protocol == Protocol.HTTPS && ("http".equals(linkName) || "https".equals(linkName))) {
						cloneUrl = RemoteLocation.parse(href);
						break;
					}

					if (protocol == Protocol.SSH && "ssh".equals(linkName)) {
						cloneUrl = RemoteLocation.parse(href);
						break;
					}
				}
			}
			else if (!required) {
				return null;
			}
			else {
				throw new IOException("BitBucket metadata does not contain any clone URLs for " + description);
			}
		}

		if (cloneUrl == null) {
			if (!required) {
				return null;
			}

			throw new IOException(
				"BitBucket metadata does not contain a clone URL for the "
					+ protocol
					+ "-protocol for " + description);
		}

		return cloneUrl;
	}

	/**
	 * Builds the repository id from the repo's slug and its project's key; all three fields are
	 * required.
	 */
	private static @NotNull RepositoryId2 parseProject(JSONObject json)
	{
		String slug = JsonRestClient.requireJsonValue(json, "slug", String.class);
		JSONObject projectJson = JsonRestClient.requireJsonValue(json, "project", JSONObject.class);
		String key = JsonRestClient.requireJsonValue(projectJson, "key", String.class);

		return new RepositoryId2(key, slug);
	}
}
