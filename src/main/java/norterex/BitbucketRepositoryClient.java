/*
 * Sends REST calls for one Bitbucket repository through a shared BitbucketApi, always with API
 * version 2. Each path is prefixed with "repositories/" and the repository's URL path. Calls that
 * act on a pull request or one of its comments first use forRepository to switch to the repository
 * named by that pull request's commit ref provider. Reads go through fetchPaged and page handlers.
 * A PageLimitException is turned into a truncation flag on the result, not an error. getComments
 * first builds top-level and inline comments, then attaches replies in repeated passes and falls
 * back to top-level for any reply whose parent never appears.
 */
package norterex;

import static norterex.BaseHttpRequest.getJsonValue;
import static norterex.BaseHttpRequest.requireJsonValue;
import static norterex.JsonRestClient.jsonObjectOf;
import static norterex.TextUtils.truncateWithSuffix;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * TextSource for one Bitbucket repository; REST paths are built under "repositories/<owner>/<name>"
 * with API version 2, and other repositories are reached through forRepository.
 */
public class BitbucketRepositoryClient {

    /**
     * The pattern expects a numeric offset with a colon, such as +02:00. parseDate removes the
     * fractional seconds before this format sees the text.
     */
    private static final DateFormat dateFormat = DateFormats.wrapFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX"));
    private static final Logger2 log = LoggerFactory.getLogger("norterex.bitbucket");

    private final BitbucketRepositoryId repo;
    private final BitbucketApi client;
    private final BitbucketSettings config;

    @SneakyThrows
    public static BitbucketRepositoryRef parseCloneInfo(JSONObject jsr, @NotNull Protocol prot, @NotNull BitbucketSettings conf, int version)
    {
        BitbucketRepositoryId repo = parseRepository(jsr, version);
        // If "links/clone" is absent, both URLs stay null and the method ends in the IOException
        // below.
        JSONArray links = BaseHttpRequest.getJsonValue(jsr, "links/clone", JSONArray.class);

        String https = null;
        String ssh = null;

        if (links != null) {
            for (Object l : links) {
                // Entries that are not JSON objects are ignored, not rejected.
                if (!(l instanceof JSONObject)) {
                    continue;
                }

                JSONObject jso = (JSONObject) l;

                String name = BaseHttpRequest.requireJsonValue(jso, "name", String.class);
                String href = BaseHttpRequest.requireJsonValue(jso, "href", String.class);

                // If two entries share a name, the later one overwrites the earlier one.
                if ("https".equals(name)) {
                    if (conf.isUseOAuthRepositoryAuthentication()) {
                        RemoteLocation remote = RemoteLocation.parse(href);
                        if (remote.getUser() != null) {
                            // remove username from HTTPS clone URL
                            remote = RemoteLocation.of(remote.getScheme(), null, remote.getHost(false), remote.getPath(false));
                        }

                        https = remote.toString();
                    } else {
                        https = href;
                    }

                } else if ("ssh".equals(name)) {
                    ssh = href;
                }
            }
        }

        String cloneUrl;
        // The requested protocol wins when its URL exists; otherwise HTTPS is preferred, then SSH.
        // For example, prot SSH with only an https link gives the HTTPS URL, and prot HTTPS with
        // only an ssh link gives the SSH URL.
        if (prot == Protocol.SSH && ssh != null)
            cloneUrl = ssh;
        else if (prot == Protocol.HTTPS && https != null)
            cloneUrl = https;
        else if (https != null)
            cloneUrl = https;
        else
            cloneUrl = ssh;

        if (cloneUrl == null) {
            throw new IOException("No clone URL found for '" + repo + "'");
        }

        // The parent object is optional; without it the reference carries a null parent.
        JSONObject jso = BaseHttpRequest.getJsonValue(jsr, "parent", JSONObject.class);
        BitbucketRepositoryId parent = jso != null ? parseRepository(jso, version) : null;

        return new BitbucketRepositoryRef(repo, RemoteLocation.parse(cloneUrl), parent);
    }

    public BitbucketRepositoryClient(@NotNull BitbucketRepositoryId repo, @NotNull BitbucketApi client, @NotNull BitbucketSettings config)
    {

        this.repo = repo;
        this.client = client;
        this.config = config;
    }

    @NotNull
    public BitbucketRepositoryId getRepository()
    {

        return this.repo;
    }

    /**
     * Replaces a comment's raw text by a PUT to its comment path. The comment must be an
     * AuthoredReviewComment, because its pull request is needed to pick the target repository and
     * path.
     */
    public void updateComment(@NotNull ReviewComment2 comment, @NotNull String message) {

        JSONObject jso;

        jso = new JSONObject();
        jso.put("raw", message);

        JSONObject data = new JSONObject();
        data.put("content", jso);

        if (!(comment instanceof AuthoredReviewComment))
            throw new RegistrationException();

        BitbucketActivityInfo pr = ((AuthoredReviewComment)comment).getActivityInfo();

        // This cast fails with ClassCastException if the provider is not a BitbucketRepositoryId.
        BitbucketRepositoryClient forBranch =
                this.forRepository((BitbucketRepositoryId) pr.getCommitRef().getProvider());

        // The value of getAge forms the pull-request segment of the path, and the comment's number
        // forms the last segment.
        String path = "pullrequests/" + pr.getAge() + "/comments/" + comment.getNumber();
        forBranch.putToRepo(path, JSONObject.class, data);
    }

    /**
     * Uses the same type check, repository switch and path as updateComment, but sends a DELETE.
     */
    public void deleteComment(@NotNull ReviewComment2 comment) {

        if (!(comment instanceof AuthoredReviewComment))
            throw new RegistrationException();

        BitbucketActivityInfo pr = ((AuthoredReviewComment)comment).getActivityInfo();

        BitbucketRepositoryClient forBranch =
                this.forRepository((BitbucketRepositoryId) pr.getCommitRef().getProvider());

        String path = "pullrequests/" + pr.getAge() + "/comments/" + comment.getNumber();
        forBranch.deleteFromRepo(path);
    }

    /**
     * Posts a new comment on the given pull request. With a targetVersion it becomes an inline
     * comment on one file line; without one it is a general comment.
     */
    public void createComment(@NotNull String message, @Nullable VersionRef targetVersion, @NotNull BitbucketActivityInfo author) {

        BitbucketRepositoryClient forBranch = this.forRepository((BitbucketRepositoryId) author.getCommitRef().getProvider());

        JSONObject jso;

        jso = new JSONObject();
        jso.put("raw", message);

        JSONObject data = new JSONObject();
        data.put("content", jso);

        if (targetVersion != null) {
            JSONObject inline = new JSONObject();
            inline.put("path", targetVersion.getRevision().withoutLeadingSlash());

            int line = targetVersion.getIndex();
            line += 1; // one-based line number

            // An old-side reference is sent under "from" and any other under "to". getComments
            // reads those two keys back the same way.
            if (targetVersion.isOld())
                inline.put("from", line);
            else
                inline.put("to", line);

            data.put("inline", inline);
        }

        String path = "pullrequests/" + author.getAge() + "/comments";
        forBranch.postToRepo(path, JSONObject.class, data);
    }

    /**
     * Posts a new comment whose "parent" object carries the replied-to comment's number, so the
     * reply is threaded under it.
     */
    public void replyToComment(@NotNull ReviewComment2 replyTo, @NotNull String message) {

        JSONObject jso;

        jso = new JSONObject();
        jso.put("raw", message);

        JSONObject parent = new JSONObject();
        parent.put("id", replyTo.getNumber());

        JSONObject data = new JSONObject();
        data.put("content", jso);
        data.put("parent", parent);

        // The request body is built before this check, but nothing is sent unless the check
        // passes.
        if (!(replyTo instanceof AuthoredReviewComment))
            throw new RegistrationException();

        BitbucketActivityInfo pr = ((AuthoredReviewComment)replyTo).getActivityInfo();
        BitbucketRepositoryClient forBranch = this.forRepository((BitbucketRepositoryId) pr.getCommitRef().getProvider());

        String path = "pullrequests/" + pr.getAge() + "/comments";
        forBranch.postToRepo(path, JSONObject.class, data);
    }

    /**
     * The new client shares the same API client and settings; only the repository id changes.
     */
    public BitbucketRepositoryClient forRepository(@NotNull BitbucketRepositoryId repositoryId) {

        return new BitbucketRepositoryClient(repositoryId, this.client, this.config);
    }

    /**
     * An empty path fetches the repository resource itself. The preferred clone protocol comes
     * from the API client.
     */
    @NotNull
    public BitbucketRepositoryRef getRepositoryInfo() {

        JSONObject jso = (JSONObject) this.fetchFromRepo("", JSONObject.class);
        return parseCloneInfo(jso, this.client.getRemoteRepository(), this.config, 2);
    }

    /**
     * On PageLimitException the pull requests gathered so far are still returned, flagged as
     * truncated. The listener is called only from the handler's onFinish.
     */
    public MergeRequestList listPullRequests(int limit, @Nullable PullRequestsReadListener listener)
    {
        List<BitbucketActivityInfo> pullRequests = new ArrayList<>();

        try {
            this.fetchPaged("pullrequests", new BitbucketPullRequestPageHandler(this, limit, pullRequests, listener));
        } catch (PageLimitException ple) {
            return new MergeRequestList(pullRequests, true);
        }

        return new MergeRequestList(pullRequests, false);
    }

    public void createPullRequest(@NotNull BitbucketRepositoryId targetRepo,
                                  @NotNull BranchName source, @NotNull BranchName target,
                                  @NotNull String title, @Nullable String description,
                                  List reviewers) {

        JSONObject jsotarget;

        jsotarget = new JSONObject();
        jsotarget.put("branch", jsonObjectOf("name", target.refName()));
        jsotarget.put("repository", jsonObjectOf("full_name", this.repo.toRemoteUrl().withoutLeadingSlash()));

        JSONObject jsosource;

        jsosource = new JSONObject();
        jsosource.put("branch", jsonObjectOf("name", source.refName()));
        jsosource.put("repository", jsonObjectOf("full_name", targetRepo.toRemoteUrl().withoutLeadingSlash()));

        JSONObject data = new JSONObject();
        data.put("title", title);

        if (description != null)
            data.put("description", description);
        data.put("source", jsotarget);
        data.put("destination", jsosource);

        // The reviewers key is sent only for a non-empty list. Each element must be a String, or
        // the cast throws ClassCastException.
        if (reviewers.size() > 0) {
            JSONArray jsorev = new JSONArray();
            for (Object rev : reviewers) {
                JSONObject jsov = new JSONObject();
                jsov.put("username", (String)rev);
                jsorev.add(jsov);
            }
            data.put("reviewers", jsorev);
        }

        // The POST goes to the targetRepo client, not to this repository.
        this.forRepository(targetRepo).postToRepo("pullrequests/", JSONObject.class, data);
    }

    /**
     * With no message, an empty JSON object is posted.
     */
    public void declinePullRequest(@NotNull BitbucketActivityInfo pr, @Nullable String declineMessage) {

        JSONObject data;

        data = new JSONObject();

        if (declineMessage != null) {
            data.put("message", declineMessage);
        }

        this.forRepository((BitbucketRepositoryId) pr.getCommitRef().getProvider()).postToRepo("pullrequests/" + pr.getAge() + "/decline", JSONObject.class, data);
    }

    public void mergePullRequest(@NotNull BitbucketActivityInfo pr, @NotNull String mergeMessage) {

        JSONObject data;

        data = new JSONObject();
        data.put("message", mergeMessage);

        this.forRepository((BitbucketRepositoryId) pr.getCommitRef().getProvider()).postToRepo("pullrequests/" + pr.getAge() + "/merge", JSONObject.class, data);
    }

    /**
     * Returns general and inline comments of one pull request, each list sorted by comment number,
     * plus a flag for whether the page limit cut the fetch short.
     */
    public AttributeResult getComments(@NotNull BitbucketActivityInfo author, @NotNull TextSource2 file, int limit) throws IOException {

        List<ReviewComment2> generalComments = new ArrayList<>();
        List<ReviewComment2> diffComments = new ArrayList<>();
        // Maps comment id to the built comment; replies look up their parent here. Deleted
        // comments and comments with no author are never added.
        Map<Long, ReviewComment2> identifiedComments = new HashMap<>();
        Set<Long> commentIds = new HashSet<>();

        List<JSONObject> commentsWithoutIdentifiedRoot = new ArrayList<>();
        List<JSONObject> comments = new ArrayList<>();
        boolean limitReached = false;
        try {

            // Only this handler can fill commentIds, commentsWithoutIdentifiedRoot and comments.
            // The code below treats comments as roots, commentsWithoutIdentifiedRoot as replies
            // and commentIds as every id seen.
            this.fetchPaged("pullrequests/" + author.getAge() + "/comments",
                    new PullRequestPageHandler(this, limit, commentIds, commentsWithoutIdentifiedRoot, comments));
        } catch (PageLimitException ple) {
            // The comments read before the limit are still processed; only the flag records the
            // truncation.
            limitReached = true;
        }


        // First pass over the roots. With no "inline" object a comment is general. Otherwise "to"
        // is checked before "from", so a comment with both keys is anchored by "to". A comment
        // with neither key becomes a general comment whose text is prefixed with its file path.
        for (JSONObject currentComment : comments) {

            JSONObject jsoCommentDiff = getJsonValue(currentComment, "inline", JSONObject.class);
            if (jsoCommentDiff == null) {
                // The null parent argument means parentComment1 is always null in this pass.
                addComment(currentComment, author, (cr, parentId, parentVer, commentDate, author1, content1, parentComment1) -> {
                    BitbucketCommitActivity bdc = new BitbucketCommitActivity(cr, parentId, file, commentDate, author1, content1, parentVer, parentComment1);
                    generalComments.add(bdc);
                    return bdc;
                }, null, identifiedComments);
            } else {
                UnixPath path = UnixPath.fromString(requireJsonValue(currentComment, "inline/path", String.class));

                Long lineBelow = getJsonValue(jsoCommentDiff, "from", Long.class);
                Long lineAbove = getJsonValue(jsoCommentDiff, "to", Long.class);

                if (lineAbove != null) {
                    addComment(currentComment, author, (cr, parentId, parentVer, commentDate, author1, content1, parentComment1) -> {
                        VersionRef target = VersionRef.ofPrevious(path, lineAbove.intValue(), false);
                        BitbucketCommentActivity bdc = new BitbucketCommentActivity(cr, parentId, file, commentDate, author1, target, content1, parentVer, null);
                        diffComments.add(bdc);
                        return bdc;
                    }, null, identifiedComments);

                } else if (lineBelow != null) {
                    addComment(currentComment, author, (cr, parentId, parentVer, commentDate, author1, content1, parentComment1) -> {
                        VersionRef target = VersionRef.ofPrevious(path, lineBelow.intValue(), true);
                        BitbucketCommentActivity bdc = new BitbucketCommentActivity(cr, parentId, file, commentDate, author1, target, content1, parentVer, null);
                        diffComments.add(bdc);
                        return bdc;
                    }, null, identifiedComments);
                } else {
                    // The text becomes the path without its leading slash, then ": ", then the raw
                    // content.
                    addComment(currentComment, author, (cr, parentId, parentVer, commentDate, author1, content1, parentComment1) -> {
                        StringBuilder sb = new StringBuilder();
                        sb.append(path.withoutLeadingSlash());
                        sb.append(": ");
                        sb.append(content1);
                        BitbucketCommitActivity bdc = new BitbucketCommitActivity(cr, parentId, file, commentDate, author1, sb.toString(), parentVer, null);
                        generalComments.add(bdc);
                        return bdc;
                    }, null, identifiedComments);
                }
            }
        }

        // Replies are attached in passes, because a reply can only be built after its parent. For
        // example, take root 1, reply 2 to comment 1, and reply 3 to comment 2, with 3 listed
        // before 2. In pass one, 3 waits and 2 is built. In pass two, 3 is built.
        while (commentsWithoutIdentifiedRoot.size() > 0) {
            boolean progress = false;

            for (Iterator<JSONObject> iter = commentsWithoutIdentifiedRoot.iterator(); iter.hasNext(); ) {
                JSONObject currentComment = iter.next();

                long id = (long) requireJsonValue(currentComment, "id", Long.class);

                Boolean deleted = getJsonValue(currentComment, "deleted", Boolean.class);
                // Deleted replies are dropped at once and count as progress, so they never block
                // the loop.
                if (deleted != null && deleted) {
                    iter.remove();
                    progress = true;
                    continue;
                }

                long parentId = (long) requireJsonValue(currentComment, "parent/id", Long.class);

                ReviewComment2 parentComment = identifiedComments.get(parentId);
                // A parent id that was never seen cannot appear in a later pass. Such a reply is
                // built right away with a null parent, which makes it a general comment.
                if (!commentIds.contains(parentId)) {
                    log.warn("Unknown parent comment " + parentId + " for comment " + id);
                } else if (parentComment == null) {
                    // The parent is known but not built yet, so the reply stays in the list for a
                    // later pass.
                    continue;
                }

                iter.remove();
                progress = true;

                addComment(currentComment, author, (cr, parentId1, version, commentDate, author1, content1, parentComment1) -> {
                    // A reply to an inline comment reuses the parent's VersionRef, so it stays on
                    // the same file line. Every other reply becomes a general comment.
                    if (parentComment1 instanceof BitbucketCommentActivity) {
                        VersionRef target = ((VersionRefProvider)parentComment1).getVersionRef();
                        BitbucketCommentActivity bdc = new BitbucketCommentActivity(cr, parentId1, file, commentDate, author1, target, content1, version, parentComment1);
                        diffComments.add(bdc);
                        return bdc;
                    } else {
                        BitbucketCommitActivity bdc = new BitbucketCommitActivity(cr, parentId1, file, commentDate, author1, content1, version, parentComment1);
                        generalComments.add(bdc);
                        return bdc;
                    }
                }, parentComment, identifiedComments);
            }

            // A pass with no progress means every remaining reply waits on a parent that will
            // never be built: one that was deleted, lacked an author, or waits in turn on another
            // remaining reply. Those replies are made top-level and the loop ends.
            if (!progress) {
                for (JSONObject currentComment : commentsWithoutIdentifiedRoot) {
                    long id = (long) requireJsonValue(currentComment, "id", Long.class);
                    long parentId = (long) requireJsonValue(currentComment, "parent/id", Long.class);

                    // The warning quotes a shortened form of the reply's raw text.
                    log.warn("Could not find parent comment #" + parentId + " for comment #" + id + "; declaring it as top-level comment now (\"" + truncateWithSuffix(requireJsonValue(currentComment, "content/raw", String.class), 32, "...") + "\")");

                    addComment(currentComment, author, (cr, parentId1, version, commentDate, author1, content1, parentComment1) -> {
                        BitbucketCommitActivity bdc = new BitbucketCommitActivity(cr, parentId1, file, commentDate, author1, content1, version, parentComment1);
                        generalComments.add(bdc);
                        return bdc;

                    }, null, identifiedComments);
                }
                break;
            }
        }

        // Sorting by comment number makes the order independent of page order and of the pass in
        // which each comment was built.
        Comparator activityIdComparator = (Comparator<AuthoredReviewComment>) (j, j1) -> Comparisons.compareNullable(j.getNumber(), j1.getNumber());
        generalComments.sort(activityIdComparator);
        diffComments.sort(activityIdComparator);

        return new AttributeResult(generalComments, diffComments, limitReached);
    }

    /**
     * Builds one comment through the callback and records it under its id. Deleted comments and
     * comments without "user/nickname" return early and are not recorded, so replies to them fall
     * back to top-level in getComments.
     */
    private void addComment(@NotNull JSONObject jso, @NotNull BitbucketActivityInfo pr, @NotNull CommentProcessor cb, @Nullable ReviewComment2 parentComment, @NotNull Map<Long, ReviewComment2> identifiedComments) throws IOException {

        Boolean deleted = getJsonValue(jso, "deleted", Boolean.class);
        if (deleted != null && deleted) {
            return;
        }

        long id = (long) requireJsonValue(jso, "id", Long.class);

        // The comment date is taken from "updated_on", not from the creation time.
        Date updated = parseDate(requireJsonValue(jso, "updated_on", String.class));

        String author = getJsonValue(jso, "user/nickname", String.class);
        if (author == null) {
            log.warn("Ignoring comment #" + id + " due of invalid author.");
            return;
        }

        String content = requireJsonValue(jso, "content/raw", String.class);

        ReviewComment2 result = cb.processComment(this.repo, id, pr, updated, author, content, parentComment);
        identifiedComments.put(id, result);
    }

    /**
     * Turns one pull-request JSON object into a BitbucketActivityInfo, or returns null when the
     * author nickname is missing. Any pull request whose destination is a different repository
     * throws RegistrationException.
     */
    @Nullable
    BitbucketActivityInfo parsePullRequest(JSONObject jso) throws IOException {

        long id = (long) requireJsonValue(jso, "id", Long.class);

        JSONObject jsosource = requireJsonValue(jso, "source", JSONObject.class);
        JSONObject jsorepository = requireJsonValue(jsosource, "repository", JSONObject.class);

        BitbucketRepositoryId srcRepo = parseRepository(jsorepository, 2);
        BranchName srcBranch = BranchName.of(requireJsonValue(jsosource, "branch/name", String.class));
        String srcTip = requireJsonValue(jsosource, "commit/hash", String.class);

        Date createdDate = parseDate(requireJsonValue(jso, "created_on", String.class));

        // The source location is the API's base URL with the source repository's URL path.
        RemoteLocation srcLoc = RemoteLocation.withPath(this.client.getConfig().getBaseUrl(), srcRepo.toRemoteUrl());

        JSONObject jsotarget = requireJsonValue(jso, "destination", JSONObject.class);
        JSONObject jsodstRep = requireJsonValue(jsotarget, "repository", JSONObject.class);

        BitbucketRepositoryId targetRepo = parseRepository(jsodstRep, 2);
        BranchName targetBranch = BranchName.of(requireJsonValue(jsotarget, "branch/name", String.class));
        String targetTip = requireJsonValue(jsotarget, "commit/hash", String.class);

        RemoteLocation targetLoc = RemoteLocation.withPath(this.client.getConfig().getBaseUrl(), targetRepo.toRemoteUrl());

        String title = requireJsonValue(jso, "title", String.class);
        String description = getJsonValue(jso, "description", String.class);

        String author = getJsonValue(jso, "author/nickname", String.class);
        if (author == null) {
            log.warn("Ignoring pull request #" + id + " due of invalid author.");
            return null;
        }

        // This check runs after the author check, so a pull request with no author is skipped with
        // a warning even when its destination is another repository.
        if (!targetRepo.equals(this.repo)) {
            throw new RegistrationException(targetRepo + " " + this.repo);
        }

        // Each side holds a CommitFetcher for its tip hash; the fetcher is given this client.
        ActivityKind source = new ActivityKind(srcRepo, srcLoc, srcBranch, srcBranch, new CommitFetcher(srcTip, srcRepo, this));
        PullRequestBase target = new PullRequestBase(targetRepo, targetLoc, targetBranch, targetBranch, new CommitFetcher(targetTip, targetRepo, this));

        if (log.isDebugEnabled()) {
            log.debug("Creating pull request #" + id + ": target=" + target + ";source=" + source);
        }

        // The key pairs this repository with the pull request's numeric id.
        return new BitbucketActivityInfo(new CommitKey(this.repo, id), target, source, createdDate, author, title, description);
    }

    Object fetchFromRepo(@NotNull String path, @Nullable Class result) {
        // The path is resolved under the repository's URL path, and the leading slash is stripped
        // before the "repositories/" prefix is added.
        String link = UnixPath.resolve(this.repo.toRemoteUrl(), path).withoutLeadingSlash();
        return this.client.get("repositories/" + link, result, 2);
    }

    private Object postToRepo(@NotNull String path, @NotNull Class result, @NotNull JSONObject data) {
        String link = UnixPath.resolve(this.repo.toRemoteUrl(), path).withoutLeadingSlash();
        return this.client.post("repositories/" + link, result, data, 2);
    }

    private Object putToRepo(@NotNull String path, @NotNull Class result, @NotNull JSONObject data) {
        String link = UnixPath.resolve(this.repo.toRemoteUrl(), path).withoutLeadingSlash();
        return this.client.put("repositories/" + link, result, data, 2);
    }

    private void deleteFromRepo(@NotNull String path) {
        String link = UnixPath.resolve(this.repo.toRemoteUrl(), path).withoutLeadingSlash();
        this.client.delete("repositories/" + link, 2);
    }

    /**
     * Unlike the single-request helpers, this joins the path with a plain "/". PageLimitException
     * goes back to the caller, which turns it into a truncation flag.
     */
    private void fetchPaged(@NotNull String path, @NotNull JsonHandler handler) throws PageLimitException {
        this.client.forEachPage("repositories/" + this.repo.toRemoteUrl().withoutLeadingSlash() + "/" + path, handler, 2);
    }

    /**
     * Version 1 reads separate "owner" and "name" fields. Any other version splits "full_name".
     * For example, "team/app" gives owner "team" and name "app". parseRepository always receives 2
     * from this class's own calls, except through parseCloneInfo, which passes on its caller's
     * version.
     */
    @NotNull
    private static BitbucketRepositoryId parseRepository(JSONObject jso, int version)
    {
        if (version == 1) {
            String owner = requireJsonValue(jso, "owner", String.class);
            String name = requireJsonValue(jso, "name", String.class);
            return new BitbucketRepositoryId(owner, name);
        } else {
            UnixPath repositoryId = UnixPath.fromString(requireJsonValue(jso, "full_name", String.class));
            // A full_name with no first component fails this check.
            UnixPath owner = Assertions.checkNotNull(repositoryId.firstComponent());
            String name = repositoryId.requireRelativeTo(owner).getName();
            return new BitbucketRepositoryId(owner.getName(), name);
        }
    }

    /**
     * The text must hold a '.' before a '+'. For example, T12:00:00.123456+00:00 becomes
     * T12:00:00+00:00 before parsing. A "Z" or a negative offset has no '+', so it is rejected
     * with an IOException.
     */
    private static Date parseDate(String dateString) throws IOException {
        try {
            // Remove sub-second part
            int dotIndex = dateString.indexOf(".");
            int startOfOffset = dateString.indexOf("+");
            if (dotIndex < 0 || startOfOffset < 0 || startOfOffset < dotIndex)
                throw new IOException("Could not parse date '" + dateString + "'.");

            dateString = dateString.substring(0, dotIndex) + dateString.substring(startOfOffset);

            return dateFormat.parse(dateString);
        } catch (ParseException | NumberFormatException e) {
            throw new IOException("Could not parse date '" + dateString + "'.", e);
        }
    }
}
