/*
 * Collects one entry per path and acts as a reporter baton. report replays the entries in the
 * map's path order and then finishes the report. clear empties the collection for reuse, and
 * writeTo prints each entry at verbose level.
 */
package norterex;

import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;
import org.tmatesoft.svn.core.io.ISVNReporter;
import org.tmatesoft.svn.core.io.ISVNReporterBaton;

public class ReportPathCollector implements ISVNReporterBaton {
    // never assigned, so entries are reported without a base URL
    private final SvnUrl baseUrl = null;
    /**
     * Sorted by SVNKit's path comparator, so replay follows path order rather than insertion
     * order.
     */
    private final SortedMap pathEntries = new TreeMap(SVNPathUtil.PATH_COMPARATOR);

    public void report(ISVNReporter reporter) throws SVNException {
        reportTo(reporter);
        // finishReport comes only after every entry is sent; calling reportTo alone leaves the
        // report open.
        reporter.finishReport();
    }

    public void clear() {
        pathEntries.clear();
    }

    public void reportTo(ISVNReporter pathReporter) throws SVNException {
        for (String path : (Set<String>) pathEntries.keySet())
            ((ReportEntry) pathEntries.get(path)).reportTo(baseUrl == null ? null : baseUrl.getSvnUrl(), pathReporter);
    }

    public void writeTo(LogSink sink) {
        for (String path : (Set<String>) pathEntries.keySet())
            sink.verbose(((ReportEntry) pathEntries.get(path)).toString());
    }

    public void setPath(String path, long rev) {
        setPath(path, rev, false, SVNDepth.INFINITY);
    }

    public void setPath(String path, long rev, boolean startEmpty, SVNDepth depth) {
        addEntry(ReportAction.SET_PATH, path, rev, startEmpty, depth);
    }

    public void deletePath(String path) {
        // Deletions store revision -1 and the default depth, which ReportEntry neither prints nor
        // sends for DELETE_PATH.
        addEntry(ReportAction.DELETE_PATH, path, -1, false, SVNDepth.INFINITY);
    }

    private void addEntry(ReportAction action, String path, long rev, boolean startEmpty, SVNDepth depth) {
        ReportEntry entry = new ReportEntry(action, path, rev);
        entry.setEmpty(startEmpty);
        entry.setDepth(depth);
        // put replaces any entry already held for this path. For example, setPath("a", 5) then
        // deletePath("a") leaves only the deletion.
        pathEntries.put(path, entry);
    }
}
