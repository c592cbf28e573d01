/*
 * Immutable record of one change below a watched directory: its relative path, its depth and the
 * event timestamp.
 */
package norterex;

final class PendingChange {
    final UnixPath repository;
    final DepthLevel source;
    final long timestamp;

    public PendingChange(UnixPath repo, DepthLevel change, long now) {
        this.repository = repo;
        this.source = change;
        this.timestamp = now;
    }
}
