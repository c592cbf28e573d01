/*
 * Resolves a path one segment at a time inside a Git tree, loading each level only when asked.
 * Segment i is looked up in the tree found for segment i-1, or in the root tree for segment 0.
 * Results are cached in the shared entries arrays, and the zero id marks a segment that does not
 * exist. Callers must resolve lower indices first, since a deeper lookup asserts that its parent
 * id is known.
 */
package norterex;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TreeLookup {

    private final TreeEntries entries;
    private final ObjectReader reader;
    private final RevTree tree;
    final String[] names;

    private CanonicalTreeParser[] parsers;

    public TreeLookup(@NotNull TreeEntries entries, @NotNull ObjectReader reader, @NotNull RevTree tree) {
        this.entries = entries;
        this.reader = reader;
        this.tree = tree;

        names = entries.names;
        // Arrays are created only when absent, so results stored by an earlier lookup on the same
        // entries are reused.
        if (entries.objectIds == null) {
            entries.objectIds = new ObjectId[names.length];
        }
        if (entries.fileModes == null) {
            entries.fileModes = new FileMode[names.length];
        }
    }

    @Nullable
    public ObjectId getObjectId(int index) {
        ObjectId objectId = entries.objectIds[index];
        if (objectId != null) {
            return objectId;
        }

        // A missing parent means a missing child, so this is recorded without parsing; the zero id
        // is compared by reference, matching the marker this class stores.
        if (index > 1 && entries.objectIds[index - 1] == ObjectId.zeroId()) {
            return entries.objectIds[index] = ObjectId.zeroId();
        }

        loadEntry(index);

        return entries.objectIds[index];
    }

    @Nullable
    public FileMode getFileMode(int index) {
        FileMode fileMode = entries.fileModes[index];
        if (fileMode != null) {
            return fileMode;
        }

        loadEntry(index);

        return entries.fileModes[index];
    }

    /**
     * Example: with names src, main, App.java, index 0 scans the root tree for src and index 1
     * parses the tree of src for main; if src is absent, index 1 gets the zero id and a null mode.
     * IO errors propagate unchecked.
     */
    @SneakyThrows
    private void loadEntry(int index) {
        if (parsers == null) {
            parsers = new CanonicalTreeParser[names.length];
        }
        CanonicalTreeParser parser = parsers[index];
        if (parser == null) {
            if (index >= 1) {
                ObjectId parentId = entries.objectIds[index - 1];
                Assertions.check(parentId != null);
                if (parentId == ObjectId.zeroId()) {
                    entries.objectIds[index] = ObjectId.zeroId();
                    entries.fileModes[index] = null;
                    return;
                }
                parser = new CanonicalTreeParser(null, reader, parentId);
            } else {
                parser = new CanonicalTreeParser(null, reader, tree);
            }
            // Parsers are kept per index, so a later scan resumes from where this one stopped
            // instead of from the start.
            parsers[index] = parser;
        }

        // Presets not found, so a scan that reaches the end leaves the zero id and a null mode.
        entries.objectIds[index] = ObjectId.zeroId();
        entries.fileModes[index] = null;
        while (!parser.eof()) {
            String name = CommitHistoryWalker.readEntryName(parser);
            if (name.equals(names[index])) {
                entries.objectIds[index] = parser.getEntryObjectId();
                entries.fileModes[index] = parser.getEntryFileMode();
                break;
            }
            parser.next(1);
        }
    }

}
