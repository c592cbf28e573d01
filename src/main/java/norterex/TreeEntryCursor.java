/*
 * Resolves one path segment by segment against a commit's tree, caching each segment's id and mode
 * in the PathState it wraps. ObjectId.zeroId() itself marks a missing segment, so callers compare
 * with ==. Segment i is read from the tree cached for segment i-1, so segments must be resolved in
 * ascending order; parsers stay with the cursor, while the cache is shared by every cursor over
 * that state.
 */
package norterex;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TreeEntryCursor {
    private final ObjectId commitId;
    private final PathState pathState;
    private final ObjectReader reader;
    private final RevTree rootTree;
    final String[] segments;
    private CanonicalTreeParser[] parsers;

    public TreeEntryCursor(@NotNull PathState pathState, @NotNull ObjectReader reader, @NotNull AnnotatedCommit2 commit) {
        this.commitId = commit.getId();
        this.pathState = pathState;
        this.reader = reader;
        this.rootTree = commit.getTree();
        this.segments = pathState.path;
        // Allocated only once per state, so entries cached by an earlier cursor survive.
        if(pathState.blobIds == null) {
            pathState.blobIds = new ObjectId[this.segments.length];
        }

        if(pathState.fileModes == null) {
            pathState.fileModes = new FileMode[this.segments.length];
        }

    }

    /**
     * Loads on the first request; after that the cached id, possibly zeroId, is returned.
     */
    public @Nullable ObjectId getBlobId(int segmentIndex) {
        ObjectId blobId = this.pathState.blobIds[segmentIndex];
        if(blobId != null) {
            return blobId;
        } else {
            // A previous segment already marked missing makes this one missing without opening a
            // parser.
            if(segmentIndex > 1 && this.pathState.blobIds[segmentIndex - 1] == ObjectId.zeroId()) {
                this.pathState.blobIds[segmentIndex] = ObjectId.zeroId();
            } else {
                this.loadEntry(segmentIndex);
            }

            return this.pathState.blobIds[segmentIndex];
        }
    }

    public @Nullable FileMode getFileMode(int segmentIndex) {
        FileMode fileMode = this.pathState.fileModes[segmentIndex];
        if(fileMode != null) {
            return fileMode;
        } else {
            this.loadEntry(segmentIndex);
            return this.pathState.fileModes[segmentIndex];
        }
    }

    /**
     * Callers invoke this once both sides share a tree id at segmentIndex, so every deeper entry
     * must match; both states must agree there and have equal length.
     */
    public void copyFrom(TreeEntryCursor source, int segmentIndex) {
        PathState sourceState = source.pathState;
        Assertions.check(Objects.equals(this.pathState.blobIds[segmentIndex], sourceState.blobIds[segmentIndex]));
        Assertions.check(this.pathState.blobIds.length == sourceState.blobIds.length);

        for(int i = segmentIndex + 1; i < this.pathState.blobIds.length; ++i) {
            this.pathState.blobIds[i] = sourceState.blobIds[i];
            this.pathState.fileModes[i] = sourceState.fileModes[i];
        }

    }

    private void loadEntry(int segmentIndex) {
        if(this.parsers == null) {
            this.parsers = new CanonicalTreeParser[this.segments.length];
        }

        CanonicalTreeParser parser = this.parsers[segmentIndex];
        if(parser == null) {
            if(segmentIndex < 1) {
                parser = this.openParser(this.rootTree);
            } else {
                ObjectId parentBlobId = this.pathState.blobIds[segmentIndex - 1];
                FileMode parentFileMode = this.pathState.fileModes[segmentIndex - 1];
                Assertions.check(parentBlobId != null);
                // A missing or non-tree parent means this segment cannot exist.
                if(parentBlobId == ObjectId.zeroId() || parentFileMode != FileMode.TREE) {
                    this.pathState.blobIds[segmentIndex] = ObjectId.zeroId();
                    this.pathState.fileModes[segmentIndex] = null;
                    return;
                }

                parser = this.openParser(parentBlobId);
            }

            this.parsers[segmentIndex] = parser;
        }

        // Missing is assumed first, so a scan that finds no matching name leaves it that way.
        this.pathState.blobIds[segmentIndex] = ObjectId.zeroId();
        this.pathState.fileModes[segmentIndex] = null;

        while(!parser.eof()) {
            // Linear scan: for segment b.txt over entries a and b.txt, it stops on the second.
            if(HistoryLogWalker.entryName(parser).equals(this.segments[segmentIndex])) {
                this.pathState.blobIds[segmentIndex] = parser.getEntryObjectId();
                this.pathState.fileModes[segmentIndex] = parser.getEntryFileMode();
                break;
            }

            parser.next(1);
        }

    }

    @SneakyThrows
    private @NotNull CanonicalTreeParser openParser(@Nullable ObjectId objectId) {
        CanonicalTreeParser parser;
        try {
            parser = new CanonicalTreeParser((byte[])null, this.reader, objectId);
        } catch (MissingObjectException e) {
            // The message names the path and commit; @SneakyThrows lets the checked exception
            // leave undeclared.
            HistoryLogWalker.log.error(e.getMessage() + "\n\nProblem occurred while processing path " + Arrays.asList(this.pathState.path) + " of commit " + this.commitId.getName());
            throw e;
        }

        return parser;
    }
}
