/*
 * Appends each SVN log entry passed to handleLogEntry to the list given at construction, in
 * delivery order, so the caller reads the results from its own list afterwards.
 */
package norterex;

import java.util.List;

import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNLogEntry;

class LogEntryCollector implements ISVNLogEntryHandler {
    final List entries;
    final GluedRevisionFetcher outer;

    LogEntryCollector(GluedRevisionFetcher outer, List entries) {
        this.outer = outer;

        this.entries = entries;
    }

    public void handleLogEntry(SVNLogEntry logentry) {
        entries.add(logentry);
    }
}
