/*
 * Holds an immutable line span within one file at one commit, plus a cursor line. Equality
 * compares all five fields, and toKey combines the commit and the path.
 */
package norterex;

import java.util.Objects;

public final class LineRange {
    final UnixPath path;
    final TextSource2 commit;
    final int start;
    final int end;
    private final int cursor;

    public LineRange(UnixPath path, TextSource2 commit, int start, int end, int cursor) {
        // The cursor may sit one past the end: with start 10 and end 12, cursors 10 through 13
        // pass, while 9 or 14 fail the check.
        Assertions.check(start <= cursor && cursor <= end + 1);
        this.path = path;
        this.commit = commit;
        this.start = start;
        this.end = end;
        this.cursor = cursor;
    }

    @Override
    public String toString() {
        return this.path + "@" + this.commit + ":{" + this.start + "," + this.end + "," + this.cursor + "}";
    }

    @Override
    public boolean equals(Object other) {
        if (other != null && other.getClass() == this.getClass()) {
            LineRange that = (LineRange) other;
            return Objects.equals(this.path, that.path) && Objects.equals(this.commit, that.commit) && Objects.equals(this.start, that.start) && Objects.equals(this.end, that.end) && Objects.equals(this.cursor, that.cursor);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Needs path and commit to be non-null; XOR-ing the parts keeps equal ranges hashing
        // equally.
        return this.path.hashCode() ^ this.commit.hashCode() ^ this.start ^ this.end ^ this.cursor;
    }

    public UnixPath getPath() {
        return this.path;
    }

    public int getStart() {
        return this.start;
    }

    public int getEnd() {
        return this.end;
    }

    public int getCursor() {
        return this.cursor;
    }

    public SourcedPath toKey() {
        return new SourcedPath(this.commit, this.path);
    }
}
