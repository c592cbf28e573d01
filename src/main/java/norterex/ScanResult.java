/*
 * Runs one scan of the working tree through the scanner's tracked-files filter. It keeps which
 * requested paths the scan reported, together with their tree and index entries. The scan uses a
 * token that never cancels and a ScanCollector that fills the maps directly.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Read-only result of a scan
 */
public class ScanResult {
    private final Set matched;
    private final Map treeEntries;
    private final Map indexEntries;

    public static ScanResult scan(WorkingTreeScanner scanner, Set paths) {
        ScanPathFilter projection = scanner.getTrackedFiles();
        // Each requested path must be accepted by the filter both as a file and as a directory,
        // checked through Assertions.check.
        for (UnixPath path : (Set<UnixPath>)paths) {
            Assertions.check(projection.accepts(path, false) && projection.accepts(path, true));
        }

        // Copies the input set, so later changes by the caller do not affect the collector's
        // lookups.
        HashSet matchTargets = new HashSet(paths);
        HashSet matched = new HashSet();
        HashMap treeEntries = new HashMap();
        HashMap indexEntries = new HashMap();
        scanner.scan(projection, new ScanCollector(CancelToken.NEVER, matchTargets, matched, treeEntries, indexEntries));
        return new ScanResult(matched, treeEntries, indexEntries);
    }

    private ScanResult(Set matched, Map treeEntries, Map indexEntries) {
        this.matched = matched;
        this.treeEntries = treeEntries;
        this.indexEntries = indexEntries;
    }

    public Set getMatched() {
        return Collections.unmodifiableSet(matched);
    }

    /**
     * Returns null for a path the scan did not report as a tree entry.
     */
    public ChangedFile getTreeEntry(UnixPath key) {
        return (ChangedFile)treeEntries.get(key);
    }

    public StatusEntry getIndexEntry(UnixPath key) {
        return (StatusEntry)indexEntries.get(key);
    }
}
