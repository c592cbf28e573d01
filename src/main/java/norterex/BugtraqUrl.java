/*
 * Turns a bugtraq URL template into a base URL and a list of project keys. parseFromBugtraqUrl
 * uses findPathMarker to locate a path marker. Everything before the marker becomes the base
 * (parseBaseUrl), and the text between the marker and the next '-' becomes the key
 * (parseProjectKey). Each step returns a BlockSplit whose first part is the result or null and
 * whose second part is an error message or null. The first null result ends the parse.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BugtraqUrl {
    private static final Logger2 LOG = LoggerFactory.getLogger("sc.jira");

    /**
     * Given "host/browse/PRJ-%BUGID%", the base is "host" and the keys are ["PRJ"]. A null value,
     * or one with neither marker, gives both parts null, so no message is returned in those cases.
     */
    @NotNull
    public static BlockSplit parseFromBugtraqUrl(@Nullable final String value, @Nullable final List projects) {
        LOG.debug(() -> "parseFromBugtraqUrl " + value + " (projects=" + projects + ")");

        if (value == null) {
            LOG.debug("parseFromBugtraqUrl: url == null");
            BlockSplit result = new BlockSplit(null, null);
            return result;
        }

        BlockSplit baseInfo = parseBaseUrl(value);
        if (baseInfo.getFirst() == null) {
            LOG.debug("parseFromBugtraqUrl: baseUrl.getHead() == null");
            return new BlockSplit(null, baseInfo.getSecond());
        }

        BlockSplit projectKeyInfo = parseProjectKey(value);
        String projectKey = (String) projectKeyInfo.getFirst();
        if (projectKey == null) {
            LOG.debug("parseFromBugtraqUrl: projectKey == null");
            return new BlockSplit(null, projectKeyInfo.getSecond());
        }

        List projectKeys = new ArrayList();
        // The literal key %PROJECT% is replaced by every entry of projects. projects must then be
        // non-null; otherwise the result carries the configuration message instead of an instance.
        if (projectKey.equals("%PROJECT%")) {
            LOG.debug("parseFromBugtraqUrl: %PROJECT%");
            if (projects == null) {
                LOG.debug("parseFromBugtraqUrl: projects == null");
                BlockSplit result = new BlockSplit(null,
                        "When using %PROJECT% variable, bugtraq 'projects' configuration has to be set.");
                return result;
            }
            projectKeys.addAll(projects);
        } else {
            projectKeys.add(projectKey);
        }

        LOG.debug("parseFromBugtraqUrl: projectKeys=" + projectKeys);

        return new BlockSplit(new BugtraqUrl((String) baseInfo.getFirst(), projectKeys), null);
    }

    private final String baseUrl;
    private final List projectKeys;

    /**
     * One trailing slash is removed, so "host/" and "host" give equal instances. The given list is
     * stored as passed, without copying.
     */
    public BugtraqUrl(@NotNull String baseUrl, @NotNull List projectKeys) {
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }

        this.baseUrl = baseUrl;
        this.projectKeys = projectKeys;
    }

    @Override
    public String toString() {
        return baseUrl + "/" + projectKeys;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }

        BugtraqUrl other = (BugtraqUrl) obj;
        return Objects.equals(baseUrl, other.baseUrl) && Objects.equals(projectKeys, other.projectKeys);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, which keeps it consistent with
        // equals; both fields must be non-null here.
        return baseUrl.hashCode() ^ projectKeys.hashCode();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Callers get a read-only view, but changes made through the list given to the constructor
     * still show through it.
     */
    public List getProjectKeys() {
        return Collections.unmodifiableList(projectKeys);
    }

    /**
     * Cuts at the first occurrence of the marker and also drops a trailing "/secure/", so
     * "host/secure/ViewIssue.jspa?key=PRJ-%BUGID%" yields "host".
     */
    @NotNull
    private static BlockSplit parseBaseUrl(final String value) {
        String delimiter = findPathMarker(value);
        if (delimiter == null) {
            BlockSplit result = new BlockSplit(null, null);
            return result;
        }

        final int index = value.indexOf(delimiter);
        String baseUrl = value.substring(0, index);
        if (baseUrl.endsWith("/secure/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - "/secure/".length());
        }

        BlockSplit result = new BlockSplit(baseUrl, null);
        return result;
    }

    /**
     * Takes the text after the marker up to its first '-', so "PRJ-%BUGID%" gives "PRJ". Without a
     * '-' the key is null, with an error message only when that text mentions bugid in any case.
     */
    @NotNull
    private static BlockSplit parseProjectKey(final String value) {
        String delimiter = findPathMarker(value);
        if (delimiter == null) {
            BlockSplit result = new BlockSplit(null, null);
            return result;
        }

        final int index = value.indexOf(delimiter);
        final String projectString = value.substring(index + delimiter.length());

        int keyIndex = projectString.indexOf("-");
        if (keyIndex == -1) {
            String error = projectString.toLowerCase().contains("bugid")
                    ? "JIRA integration won't be enabled due to unsupported bugtraq url format. Use PRJ-%BUGID% "
                    + "instead of just %BUGID% ('PRJ' should be replaced by your project's JIRA key)"
                    : null;
            BlockSplit result = new BlockSplit(null, error);
            return result;
        }

        BlockSplit result = new BlockSplit(projectString.substring(0, keyIndex), null);
        return result;
    }

    /**
     * The ViewIssue marker is tested first, so it wins when a value contains both markers.
     */
    @Nullable
    private static String findPathMarker(final String value) {
        if (value.contains("ViewIssue.jspa?key=")) {
            return "ViewIssue.jspa?key=";
        }

        if (value.contains("browse/")) {
            return "browse/";
        }

        return null;
    }
}
