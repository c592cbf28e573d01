/*
 * Stores the one entry of a single-revision fetch into slot 0 of the caller's array and stops the
 * walk.
 */
package norterex;

final class SingleEntryCollector implements LogEntryHandler {
    SingleEntryCollector(int revisionId, LogEntry[] result) {
        this.revisionId = revisionId;
        this.resultHolder = result;
    }

    @Override
    public boolean handleLogEntry(LogEntry entry) {
        // Any other revision arriving fails the assertion.
        Assertions.check(entry.getRevisionNumber() == this.revisionId);
        this.resultHolder[0] = entry;
        return false;
    }

    final int revisionId;
    final LogEntry[] resultHolder;
}
