package org.eclipse.jgit.util;

public final class RawParseUtils2 {

    /**
     * Extract the last segment of a path, i.e. the filename portion.
     *
     * @param path the path
     * @return the last segment of the path
     */
    public static String lastSegment(String path) {
        // With no slash, lastIndexOf gives -1 and the whole path is returned. A trailing slash
        // yields an empty string, e.g. "a/b/" gives "".
        int last = path.lastIndexOf('/');
        return last >= 0 ? path.substring(last + 1) : path;
    }

    /**
     * Strip a single leading slash
     *
     * @param p the path
     * @return the path without a leading slash
     */
    public static String stripLeadingSlash(String p) {
        // Removes only one slash, so "//a" becomes "/a". The length check keeps an empty string
        // from throwing.
        return p.length() > 0 && p.charAt(0) == '/' ? p.substring(1) : p;
    }

    /**
     * Ensure that the given path name has a trailing slash; an empty string becomes "/"
     */
    public static String ensureTrailingSlash(String p) {
        // The empty-string check comes first so charAt never reads index -1.
        return p.length() != 0 && p.charAt(p.length() - 1) == '/' ? p : p + '/';
    }


}
