/*
 * Holds one recorded path state and replays it onto an SVNKit reporter as setPath, deletePath, or
 * linkPath against a copy source under a base URL. Entries start not empty at infinite depth.
 * setEmpty and setDepth adjust them before reportTo, and toString gives a one-line description.
 */
package norterex;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.ISVNReporter;

class ReportEntry {
    private final ReportAction action;
    private final long revision;
    private final String path;
    private final String copyFromPath;
    private boolean empty;
    private SVNDepth depth;

    ReportEntry(ReportAction action, String path, long revision) {
        // This constructor leaves copyFromPath null, so entries built through it carry no copy
        // source.
        this(action, path, revision, null);
    }

    private ReportEntry(ReportAction action, String path, long revision, String copyFromPath) {
        this.action = action;
        this.revision = revision;
        this.path = path;
        this.copyFromPath = copyFromPath;
        empty = false;
        depth = SVNDepth.INFINITY;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public void setDepth(SVNDepth depth) {
        this.depth = depth;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(action);
        sb.append(" '");
        sb.append(path);
        sb.append("' ");
        // Delete entries print only the action and path, since deletePath sends nothing else.
        if (action != ReportAction.DELETE_PATH) {
            sb.append(revision);
            sb.append(copyFromPath != null ? " '" + copyFromPath + "'" : "");
            sb.append(" ");
            sb.append(empty ? "empty" : "not empty");
            sb.append(" depth=");
            sb.append(depth);
        }
        return sb.toString();
    }

    public void reportTo(SVNURL baseUrl, ISVNReporter pathReporter) throws SVNException {
        String path = this.path;

        switch (action) {
            case SET_PATH:
                // No lock token is passed; empty is sent as the start-empty flag for the path.
                pathReporter.setPath(path, null, revision, depth, empty);
                break;
            case DELETE_PATH:
                pathReporter.deletePath(path);
                break;
            case LINK_PATH:
                // The link source is copyFromPath appended to baseUrl, reported with the same
                // revision, depth and emptiness that setPath would use.
                pathReporter.linkPath(baseUrl.appendPath(copyFromPath, false), path, null, revision, depth, empty);
                break;
        }
    }
}
