/*
 * Keeps an in-memory map of commit history nodes, ordered by id, and stores it in a binary file
 * named nodes in the given directory. Nodes enter through addNode or load, and both update the
 * highest topological index and the set of unlimited (shallow) nodes. addNode also marks the cache
 * dirty so that save writes it. The file stores each parent as the position of its record in the
 * sorted list, so save and load both depend on the map's id order. Before replacing the file, save
 * compares the file's length and modification time with those recorded by the last load or save.
 */
package norterex;

import lombok.SneakyThrows;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

class NodeCache3 {
    /**
     * Magic bytes at the start of every cache file; a version byte of 1 follows them, and load
     * rejects any file whose first bytes differ.
     */
    private static final byte[] fileHeader = "norterex-node-cache".getBytes(StandardCharsets.UTF_8);
    /**
     * Used for the ascending-order checks in load and save and for the parent-position search in
     * save.
     */
    private static final ObjectIdComparator objectIdComparator = new ObjectIdComparator();
    private static final Logger2 log = LoggerFactory.getLogger("git.nodecache");

    private final File nodesFile;

    @SuppressWarnings("unchecked")
    private final TreeMap nodesById = new TreeMap();
    /**
     * Holds the nodes whose isUnlimited is true; save asserts that membership and isUnlimited
     * agree for every node.
     */
    private final Set shallowNodes = new HashSet();

    /**
     * Highest limit seen by addNode or load; it stays 0 for an empty cache, and also when every
     * loaded node has index -1.
     */
    private int maxTopoIndex;
    /**
     * Set when addNode stores a new node and cleared after a successful save; load leaves it as it
     * is.
     */
    private boolean dirty;
    /**
     * File modification time and length as of the last load or save, which save compares to detect
     * another writer.
     */
    private long lastModifiedTime;
    private long fileLength;

    /**
     * Nothing is read from disk until load is called.
     */
    public NodeCache3(File parent) {
        this.nodesFile = new File(parent, "nodes");
    }

    public long getMaxTopoIndex() {
        return maxTopoIndex;
    }

    /**
     * Read-only view backed by the map, so it reflects later additions and iterates in ascending
     * id order.
     */
    public Set getAllIds() {
        return Collections.unmodifiableSet(nodesById.keySet());
    }

    public HistoryNode getNode(HashedObjectId key) {
        return (HistoryNode) nodesById.get(key);
    }

    public Set getShallowNodes() {
        return Collections.unmodifiableSet(shallowNodes);
    }

    /**
     * Returns false when an equal node is already present, throws RegistrationException when a
     * different node has the same id, and otherwise stores the node and returns true. Every parent
     * must already be in the cache, so nodes must be added parents first.
     */
    public boolean addNode(HistoryNode node) {
        long limit = node.getLimit();
        // The limit is later written to the file as an int, so it must stay below
        // Integer.MAX_VALUE.
        Assertions.check(limit < Integer.MAX_VALUE);

        HashedObjectId nodeId = node.getNode();
        HistoryNode existingNode = (HistoryNode) nodesById.get(nodeId);
        if (existingNode != null) {
            if (!HistoryNode.sameAs(node, existingNode)) {
                throw new RegistrationException(node.getNode() + "\n" + Arrays.toString(node.getParents()) + " " + node.getLimit() + "\n" + Arrays.toString(existingNode.getParents()) + " " + existingNode.getLimit());
            }

            return false;
        } else {
            dirty = true;

            for (HashedObjectId parentId : node.getParents()) {
                Assertions.check(nodesById.get(parentId) != null);
            }

            // The int cast keeps the value because of the check above; adding limits 3 and then 7
            // leaves maxTopoIndex at 7.
            maxTopoIndex = Math.max((int) limit, maxTopoIndex);
            nodesById.put(nodeId, node);
            updateShallowSet(node);
            return true;
        }
    }

    /**
     * Reads the cache file if it exists and leaves the cache unchanged when it does not. Entries
     * are added without clearing the map, and existing keys take part in the sort-order check, so
     * load expects an empty cache. Any IOException, including a format error, is thrown unchecked
     * through rethrow.
     */
    public void load() {
        if (!nodesFile.isFile()) {
            return;
        }
        long start = System.currentTimeMillis();
        try (DataInputStream stream = new DataInputStream(new BufferedInputStream(new FileInputStream(nodesFile)))) {
            byte[] headerBuffer = new byte[fileHeader.length];
            stream.readFully(headerBuffer);

            if (!Arrays.equals(headerBuffer, fileHeader)) {
                throw new IOException("Invalid cache file '" + nodesFile + "'");
            }

            byte actualVersion = stream.readByte();
            if (actualVersion != 1) {
                throw new IOException("Invalid cache file version for '" + nodesFile + "'");
            }

            // First pass: reads every raw record into an array so that parent indices in the
            // second pass can point at any position.
            int nodesCount = stream.readInt();
            NodeRecord[] nodes = new NodeRecord[nodesCount];
            for (int i = 0; i < nodesCount; i++) {
                byte[] idBytes = new byte[20];
                stream.readFully(idBytes);

                int topoIndex = stream.readInt();
                // -1 is the only negative index allowed; a node with -1 later becomes unlimited
                // and must have no parents.
                if (topoIndex < -1) {
                    throw new IOException("Invalid topoIndex " + topoIndex + " for " + ObjectId.fromRaw(idBytes, 0));
                }

                // The count is read as a signed byte, and negative values are rejected.
                byte parentsCount = stream.readByte();
                if (parentsCount < 0) {
                    throw new IOException("Invalid parent count '" + parentsCount + "' for " + ObjectId.fromRaw(idBytes, 0));
                }
                if (topoIndex == -1 && parentsCount > 0) {
                    throw new IOException("Invalid parent count '" + parentsCount + "' for missing node " + ObjectId.fromRaw(idBytes, 0));
                }

                int[] parentIndices = new int[parentsCount];
                for (int j = 0; j < parentsCount; j++) {
                    int index = stream.readInt();
                    parentIndices[j] = index;
                }
                NodeRecord record = new NodeRecord(idBytes, topoIndex, parentIndices);
                nodes[i] = record;
            }

            // Second pass: ids must be strictly ascending, checked against the last key inserted
            // so far, and each parent must have a smaller topoIndex than its child. For example, a
            // child at 5 with a parent at 3 passes, while a child at 3 with a parent at 3 throws.
            for (NodeRecord record : nodes) {
                HashedObjectId id = parseId(record.idBytes);
                if (nodesById.isEmpty() || objectIdComparator.compareIds((HashedObjectId) nodesById.lastKey(), id) < 0) {
                    int[] parentsIndices = Assertions.checkNotNull(record.parentIndices);
                    HashedObjectId[] parents = new HashedObjectId[parentsIndices.length];

                    for (int i = 0; i < parentsIndices.length; i++) {
                        NodeRecord parentRecord = nodes[parentsIndices[i]];
                        parents[i] = parseId(parentRecord.idBytes);

                        if (record.topoIndex <= parentRecord.topoIndex) {
                            throw new IOException("Inconsistent topological sorting at '" + id + "'");
                        }
                    }

                    int val = record.topoIndex;
                    // A topoIndex of -1 yields an unlimited node, which updateShallowSet then adds
                    // to the shallow set.
                    HistoryNode newNode = HistoryNode.create(id, parents, val, val == -1);
                    nodesById.put(id, newNode);
                    updateShallowSet(newNode);
                    maxTopoIndex = Math.max(val, maxTopoIndex);
                } else {
                    throw new IOException("Invalid sort order at '" + id + "'");
                }
            }
        } catch (IOException e) {
            throw rethrow(e);
        }
        // The file state is recorded only after a successful read, so a later save compares
        // against it.
        recordFileState();

        long end = System.currentTimeMillis();
        log.info("Reading node cache '" + nodesFile + "' with " + nodesById.size() + " entries took " + (end - start) + "ms");
    }

    /**
     * Writes nothing unless addNode has stored a new node since the last load or save.
     */
    public void save() {
        try {
            if (!dirty) {
                return;
            }

            // Current size and time are compared with the values from recordFileState. With no
            // file and no earlier load, both sides are 0, so a first save passes.
            long fileSize = nodesFile.length();
            long lastModifiedTime = nodesFile.lastModified();
            if (fileSize != fileLength && lastModifiedTime != this.lastModifiedTime) {
                throw new CacheConcurrentModificationException("Concurrent modification to '" + nodesFile + "' detected.");
            }
            long start = System.currentTimeMillis();

            // Snapshot of keys and nodes in map order; ids doubles as the sorted array that
            // binarySearch uses to find parent positions.
            HashedObjectId[] ids = new HashedObjectId[nodesById.size()];
            HistoryNode[] commitNodes = new HistoryNode[nodesById.size()];

            HashedObjectId prevNode = null;
            int i = 0;
            for (Object o : nodesById.entrySet()) {
                Map.Entry<HashedObjectId, HistoryNode> entry = (Map.Entry<HashedObjectId, HistoryNode>) o;
                HashedObjectId key = entry.getKey();
                HistoryNode value = entry.getValue();
                // Checks that the map order agrees with objectIdComparator, which the binary
                // search below relies on.
                Assertions.check(prevNode == null || objectIdComparator.compareIds(prevNode, key) < 0);
                prevNode = key;
                ids[i] = key;
                commitNodes[i] = value;
                i++;
            }

            File parentFile = nodesFile.getParentFile();
            FileUtils2.ensureDirectory(parentFile);
            // Writing goes to a temporary file in the same directory before the target is deleted
            // and replaced, so a failure while writing leaves the previous file untouched.
            File tempFile = File.createTempFile(nodesFile.getName(), "", parentFile);
            try {
                try (DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile)))) {
                    stream.write(fileHeader);
                    stream.writeByte(1);
                    stream.writeInt(commitNodes.length);

                    byte[] val = new byte[20];
                    for (HistoryNode node : commitNodes) {
                        long limit = node.getLimit();
                        Assertions.check(limit < Integer.MAX_VALUE);
                        // A node must be unlimited exactly when it is in shallowNodes; the size
                        // test only skips the lookup for an empty set.
                        Assertions.check(node.isUnlimited() == (shallowNodes.size() > 0 && shallowNodes.contains(node)));

                        node.getNode().copyRawTo(val, 0);
                        stream.write(val);
                        stream.writeInt((int) limit);

                        HashedObjectId[] parents = node.getParents();
                        stream.writeByte(parents.length);
                        for (HashedObjectId parent : parents) {
                            // A parent's position in the sorted id array becomes its stored index,
                            // matching how load resolves nodes[index]; with ids [a, b, c], parent
                            // b is written as 1.
                            int index = Arrays.binarySearch(ids, parent, objectIdComparator);
                            Assertions.check(index >= 0);
                            stream.writeInt(index);
                        }
                    }
                }

                FileUtils2.deleteFile(nodesFile);
                FileUtils2.moveFileWithRetry(tempFile, nodesFile);
            } finally {
                // Removes the temporary file when writing or moving fails.
                tempFile.delete();
            }
            dirty = false;
            // The state is recorded again so the next save compares against this write rather than
            // the earlier file.
            recordFileState();

            long end = System.currentTimeMillis();
            log.info("Writing node cache '" + nodesFile + "' with " + commitNodes.length + " entries took " + (end - start) + "ms");
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    @SneakyThrows
    public void deleteCacheFile() {
        FileUtils2.deleteFile(nodesFile);
    }

    /**
     * Adds unlimited nodes to the shallow set and removes any other node from it; the removal is
     * skipped while the set is empty.
     */
    private void updateShallowSet(HistoryNode node) {
        if (node.isUnlimited()) {
            shallowNodes.add(node);
        } else if (shallowNodes.size() > 0) {
            shallowNodes.remove(node);
        }
    }

    private void recordFileState() {
        lastModifiedTime = nodesFile.lastModified();
        fileLength = nodesFile.length();
    }

    @NotNull
    private static HashedObjectId parseId(byte[] idBytes) throws IOException {
        ObjectId objectId = ObjectId.fromRaw(idBytes, 0);
        HashedObjectId wrappedId = ObjectIds.wrapAnyIdOrNull(objectId);
        if (wrappedId != null) {
            return wrappedId;
        }
        throw new IOException("Invalid object ID '" + objectId + "'");
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Declared to return RuntimeException so callers can write "throw rethrow(e)"; it never
        // actually returns.
        throw (T) thrown;
    }
}
