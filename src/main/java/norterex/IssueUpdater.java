package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The client of the JIRA REST API (version 2): searches and reads issues, lists the versions of a
 * project and resolves issues, and tells which statuses count as resolved. Requests go to the
 * server the log stands for and authenticate through it.
 */
public class IssueUpdater {
    private static final Logger2 LOG = LoggerFactory.getLogger("sc.jira.rest");
    private static final int PAGE_SIZE = 50;
    private static final String ISSUE_FIELDS = "summary,description,issuetype,status,fixVersions";

    final JiraLog authenticator;
    private final JiraErrorResponseHandler client;

    public IssueUpdater(@NotNull JiraLog authenticator, @NotNull HttpProxySettings proxySettings, @NotNull ProxyCredentials credentials) {
        this.authenticator = authenticator;
        this.client = new JiraErrorResponseHandler(this, null, null, null, new TlsCredentialsProvider(this), proxySettings, credentials, "application/json");
    }

    /**
     * Statuses named Resolved or Closed count as resolved; a missing status does not.
     */
    public static boolean isResolvedStatus(@Nullable String status) {
        return "resolved".equalsIgnoreCase(status) || "closed".equalsIgnoreCase(status);
    }

    /**
     * The names of the given versions, so that issues fixed in them can be left out of a search.
     */
    @NotNull
    public static Set buildExclusions(@NotNull List versions) {
        Set ids = new HashSet();
        for (IssueInfo version : (List<IssueInfo>) versions) {
            ids.add(version.getKey());
        }
        return ids;
    }

    /**
     * Writes the project as the server describes it to the debug log.
     */
    public void logProjectKey(@NotNull String projectKey) throws IOException, JsonCancelledException {
        JSONObject project = (JSONObject) client.get(apiUrl("project/" + projectKey), JSONObject.class);
        LOG.debug("project " + projectKey + ": " + project);
    }

    /**
     * Returns the released or the unreleased versions of the project; archived ones are left out.
     */
    @NotNull
    public List fetchVersions(@NotNull String projectKey, boolean released) throws IOException, JsonCancelledException {
        JSONArray array = (JSONArray) client.get(apiUrl("project/" + projectKey + "/versions"), JSONArray.class);
        List versions = new ArrayList();
        for (Object item : array) {
            JSONObject version = (JSONObject) item;
            if (Boolean.TRUE.equals(JsonRestClient.getJsonValue(version, "archived", Boolean.class))) {
                continue;
            }
            if (released == Boolean.TRUE.equals(JsonRestClient.getJsonValue(version, "released", Boolean.class))) {
                versions.add(toVersion(version));
            }
        }
        return versions;
    }

    /**
     * Runs the (URL-encoded) JQL query page by page and hands each page to the handler, leaving
     * out issues whose fix versions are all excluded. Returns false if the handler stopped before
     * the last page.
     */
    public boolean fetchPage(@NotNull String jql, @NotNull ListHandler handler, @NotNull Set excludedVersions) throws IOException, JsonCancelledException {
        int startAt = 0;
        while (true) {
            JSONObject page = (JSONObject) client.get(apiUrl("search?jql=" + jql + "&startAt=" + startAt + "&maxResults=" + PAGE_SIZE
                    + "&fields=" + ISSUE_FIELDS + "&expand=transitions"), JSONObject.class);
            JSONArray array = JsonRestClient.requireJsonValue(page, "issues", JSONArray.class);
            long total = JsonRestClient.requireJsonValue(page, "total", Long.class);
            List issues = new ArrayList();
            for (Object item : array) {
                JiraIssue issue = toIssue((JSONObject) item);
                List fixVersions = issue.getComponents();
                if (fixVersions.isEmpty() || !excludedVersions.containsAll(buildExclusions(fixVersions))) {
                    issues.add(issue);
                }
            }
            startAt += array.size();
            boolean last = array.isEmpty() || startAt >= total;
            if (!handler.handle(issues)) {
                return last;
            }
            if (last) {
                return true;
            }
        }
    }

    /**
     * Reads the issue with its fix versions and the transitions open to it.
     */
    @Nullable
    public JiraIssue fetchIssue(@NotNull String key) throws IOException, JsonCancelledException {
        JSONObject issue = (JSONObject) client.get(apiUrl("issue/" + key + "?fields=" + ISSUE_FIELDS + "&expand=transitions"), JSONObject.class);
        return issue != null ? toIssue(issue) : null;
    }

    /**
     * Moves the issue through the transition, setting the resolution and the fix versions where
     * given.
     */
    public void resolveIssue(@NotNull String key, @Nullable JiraResolution resolution, @Nullable List fixVersions, @NotNull FieldValue transition) throws IOException, JsonCancelledException {
        JSONObject fields = new JSONObject();
        if (resolution != null && resolution.getId() != null) {
            fields.put("resolution", JsonRestClient.jsonObjectOf("id", resolution.getId()));
        }
        if (fixVersions != null && !fixVersions.isEmpty()) {
            JSONArray versions = new JSONArray();
            for (IssueInfo version : (List<IssueInfo>) fixVersions) {
                versions.add(JsonRestClient.jsonObjectOf("name", version.getKey()));
            }
            fields.put("fixVersions", versions);
        }
        JSONObject content = new JSONObject();
        content.put("transition", JsonRestClient.jsonObjectOf("id", transition.getId()));
        if (!fields.isEmpty()) {
            content.put("fields", fields);
        }
        client.post(apiUrl("issue/" + key + "/transitions"), null, content);
    }

    @NotNull
    private String apiUrl(@NotNull String resource) {
        // The server id is the base URL, which JiraLog ends with a slash.
        return authenticator.getServerId() + "rest/api/2/" + resource;
    }

    /**
     * JiraIssue keeps the status in its fixVersion slot, the fix versions in its components slot
     * and the transitions in its labels slot, as IssueResolver reads them.
     */
    @NotNull
    private static JiraIssue toIssue(@NotNull JSONObject json) {
        List fixVersions = new ArrayList();
        JSONArray versions = JsonRestClient.getJsonValue(json, "fields/fixVersions", JSONArray.class);
        if (versions != null) {
            for (Object version : versions) {
                fixVersions.add(toVersion((JSONObject) version));
            }
        }
        List transitions = new ArrayList();
        JSONArray transitionArray = JsonRestClient.getJsonValue(json, "transitions", JSONArray.class);
        if (transitionArray != null) {
            for (Object item : transitionArray) {
                JSONObject transition = (JSONObject) item;
                transitions.add(new FieldValue(JsonRestClient.requireJsonValue(transition, "id", String.class),
                        JsonRestClient.requireJsonValue(transition, "name", String.class)));
            }
        }
        return new JiraIssue(JsonRestClient.requireJsonValue(json, "key", String.class),
                JsonRestClient.requireJsonValue(json, "fields/summary", String.class),
                JsonRestClient.getJsonValue(json, "fields/description", String.class),
                JiraIssueType.fromId(JsonRestClient.getJsonValue(json, "fields/issuetype/id", String.class)),
                JsonRestClient.getJsonValue(json, "fields/status/name", String.class),
                fixVersions, transitions);
    }

    /**
     * A version as the issue table and the resolve dialog show it: its URL, its name as title and
     * key, and its numeric id, which follows the order the versions were created in, as score.
     */
    @NotNull
    private static IssueInfo toVersion(@NotNull JSONObject json) {
        String name = JsonRestClient.requireJsonValue(json, "name", String.class);
        return new IssueInfo(JsonRestClient.requireJsonValue(json, "self", String.class), name, name,
                Integer.parseInt(JsonRestClient.requireJsonValue(json, "id", String.class)));
    }
}
