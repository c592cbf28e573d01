/*
 * Holds one node record exactly as read from the cache file: the raw id bytes, the topological
 * index and the parents' positions in the record array.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

final class NodeRecord {
    final byte[] idBytes;
    final int topoIndex;
    final int[] parentIndices;

    public NodeRecord(byte[] idBytes, int topoIndex, @Nullable int[] parentIndices) {
        this.idBytes = idBytes;
        this.topoIndex = topoIndex;
        this.parentIndices = parentIndices;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof NodeRecord)) {
            return false;
        }

        NodeRecord other = (NodeRecord) o;
        return Arrays.equals(idBytes, other.idBytes) && topoIndex == other.topoIndex && Arrays.equals(parentIndices, other.parentIndices);
    }

    @Override
    public int hashCode() {
        // Hashes only the id bytes; records that are equal share their id bytes, so equal records
        // get equal hashes.
        return Arrays.hashCode(idBytes);
    }
}
