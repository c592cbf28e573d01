/*
 * Wraps an SVNKit SVNURL as a value whose equality and hash come from the wrapped URL. Every
 * SVNException raised while parsing, building or editing a path is wrapped in CommitParseException
 * and rethrown through @SneakyThrows, so no method declares it. Static factories build instances
 * from decoded or encoded strings, files or separate parts. sameServer and rebaseUrl compare two
 * URLs' servers and move a path from one root onto another.
 */
package norterex;

import java.io.File;

import lombok.SneakyThrows;
import org.eclipse.jgit.util.CompareUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

/**
 * Subversion url wrapper.
 */
public class SvnUrl {

    @NotNull
    @SneakyThrows
    public static SvnUrl parseDecoded(@NotNull String input) {
        try {
            return new SvnUrl(SVNURL.parseURIDecoded(input));
        } catch (SVNException e) {
            throw new CommitParseException(e);
        }
    }

    @NotNull
    @SneakyThrows
    public static SvnUrl parseEncoded(@NotNull String input) {
        try {
            return new SvnUrl(SVNURL.parseURIEncoded(input));
        } catch (SVNException e) {
            throw new CommitParseException(e);
        }
    }

    @NotNull
    @SneakyThrows
    public static SvnUrl fromFile(@NotNull File file) {
        try {
            return new SvnUrl(SVNURL.fromFile(file));
        } catch (SVNException e) {
            throw new CommitParseException(e);
        }
    }

    @NotNull
    public static SvnUrl wrap(@NotNull SVNURL instance) {
        return new SvnUrl(instance);
    }

    @NotNull
    @SneakyThrows
    public static SvnUrl create(@NotNull String protocol, @Nullable String userInfo, @Nullable String host, int port, @Nullable String path, boolean clean) {
        try {
            // Empty path and host are turned into null before SVNURL.create, so "" and null
            // produce the same URL.
            if (path != null && path.length() == 0) {
                path = null;
            }

            if (host != null && host.length() == 0) {
                host = null;
            }

            return wrap(SVNURL.create(protocol, userInfo, host, port, path, clean));
        } catch (SVNException e) {
            throw new CommitParseException(e);
        }
    }

    /**
     * Port is compared first, then host with nulls handled, then protocol; user info and path play
     * no part.
     */
    static boolean sameServer(SvnUrl url, SvnUrl from) {
        if (url.getPort() != from.getPort()) {
            return false;
        }

        // A null host matches only another null host; otherwise CompareUtils compares the two
        // hosts.
        if (url.getHost() == null) {
            if (from.getHost() != null) {
                return false;
            }
        } else if (!CompareUtils.areEqual(url.getHost(), from.getHost())) {
            return false;
        }

        if (!url.getProtocol().equals(from.getProtocol())) {
            return false;
        }


        return true;
    }

    /**
     * Returns null when from and url are on different servers, or when to's path does not end with
     * url's part below the common ancestor. Example: from /repo/a/b, url /repo/a/c, to /x/c gives
     * relPath "/c" and oldRelPath "/b", so the prefix "/x" plus "/b" yields /x/b.
     */
    @SneakyThrows
    public static SvnUrl rebaseUrl(SvnUrl url, SvnUrl from, SvnUrl to) {
        if (!sameServer(from, url)) {
            return null;
        }

        String fromPath = from.getPath();
        String urlPath = url.getPath();

        String commonBase = SVNPathUtil.getCommonPathAncestor(fromPath, urlPath);

        String relPath = urlPath.substring(commonBase.length());
        String oldRelPath = fromPath.substring(commonBase.length());

        String toPath = to.getPath();

        if (!toPath.endsWith(relPath)) {
            return null;
        }

        StringBuilder newPathBuilder = new StringBuilder();
        String toPrefix = toPath.substring(0, toPath.length() - relPath.length());
        newPathBuilder.append(toPrefix);

        // A separator is added only when neither the prefix nor the old relative path supplies
        // one.
        if (!toPrefix.endsWith("/") && !oldRelPath.startsWith("/")) {
            newPathBuilder.append("/");
        }

        newPathBuilder.append(oldRelPath);

        SVNURL toUrl = to.url;

        try {
            // The result keeps to's protocol, user info and host. Its port is -1 unless to has an
            // explicit port.
            return new SvnUrl(SVNURL.create(toUrl.getProtocol(), toUrl.getUserInfo(), toUrl.getHost(),
                    toUrl.hasPort() ? toUrl.getPort() : -1, newPathBuilder.toString(), false));
        } catch (SVNException e) {
            throw new CommitParseException(e);
        }
    }

    private final SVNURL url;

    private SvnUrl(@NotNull SVNURL url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url.toString();
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // getClass is compared rather than using instanceof, so a subclass instance never equals
        // an SvnUrl.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }

        return url.equals(((SvnUrl) obj).url);
    }

    @Nullable
    public String getHost() {
        return url.getHost();
    }

    @Nullable
    public String getUserName() {
        String userInfo = url.getUserInfo();

        if (userInfo == null) {
            return null;
        }

        // user info may carry "name:password"
        int i = userInfo.indexOf(':');

        if (i == -1) {
            return userInfo;
        }

        return userInfo.substring(0, i);
    }

    @NotNull
    public String getPath() {
        return url.getPath();
    }

    @NotNull
    public String getProtocol() {
        return url.getProtocol();
    }

    public int getPort() {
        return url.getPort();
    }

    @Nullable
    public String getUserInfo() {
        return url.getUserInfo();
    }

    public boolean hasPort() {
        return url.hasPort();
    }

    @NotNull
    public SVNURL getSvnUrl() {
        return url;
    }


    @NotNull
    public SvnUrl appendPath(String component) {
        // Treats the component as not URI-encoded.
        return appendPath(component, false);
    }

    @NotNull
    @SneakyThrows
    public SvnUrl appendPath(@Nullable String component, boolean isUri) {
        try {
            return new SvnUrl(url.appendPath(component, isUri));
        } catch (SVNException e) {
            throw new CommitParseException(e);
        }
    }

    @Nullable
    @SneakyThrows
    public SvnUrl getParent() {
        String path = getPath();

        // An empty path has no parent, so the method returns null instead of stripping a tail.
        String parentPath = path.length() == 0 ? null : SVNPathUtil.removeTail(path);

        // For file URLs, a parent with an empty path is also refused, so walking up stops before
        // the bare root.
        if (parentPath == null || ("file".equals(getProtocol()) && parentPath.length() == 0)) {
            return null;
        }

        try {
            return new SvnUrl(url.removePathTail());
        } catch (SVNException e) {
            throw new CommitParseException(e);
        }
    }

    @NotNull
    public SvnUrl withoutUserInfo() {
        // Rebuilds the URL with null user info and clean set to true. The port is passed only when
        // it was explicit and is -1 otherwise.
        return create(getProtocol(), null, getHost(), hasPort() ? getPort() : -1, getPath(), true);
    }

    public static boolean isUrl(String url) {
        return SVNPathUtil.isURL(url);
    }


    public String toDecodedString() {
        return url.toDecodedString();
    }
}
