/*
 * Immutable pair of scan flags. DEFAULT scans untracked entries but not ignored ones.
 */
package norterex;

public class ScanOptions {
    public static final ScanOptions DEFAULT = new ScanOptions(true, false);
    private final boolean scanUntracked;
    private final boolean scanIgnored;

    public ScanOptions(boolean scanUntracked, boolean scanIgnoredToo) {
        this.scanUntracked = scanUntracked;
        this.scanIgnored = scanIgnoredToo;
    }

    public boolean getScanUntracked() {
        return this.scanUntracked;
    }

    public boolean getScanIgnored() {
        return this.scanIgnored;
    }
}
