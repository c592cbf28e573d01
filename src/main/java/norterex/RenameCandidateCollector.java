package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Collects, during a walk over the start and end trees of a commit, what the directory rename
 * detection of {@link SvnCommitOperation} starts from: the ids of deleted and of added directories,
 * and, for each file that moved unchanged from a deleted directory into an added one, the pair of
 * those directories with a count of the files that moved between them. Paths in the ignored set are
 * skipped.
 */
class RenameCandidateCollector implements DiffVisitor {
    private final SvnCommitOperation owner;
    private final Set ignores;
    private final Map addedTreeIds;
    private final Map deletedTreeIds;
    private final Map renamedPaths;
    private final Map deletedFiles;
    private final Map candidates;
    private final Map weights;
    /**
     * Added files by content id, for a deleted file that the walk reaches after its copy.
     */
    private final Map addedFiles;

    /**
     * @param addedTreeIds   receives added directories: path to tree id at the end
     * @param deletedTreeIds receives deleted directories: path to tree id at the start
     * @param renamedPaths   renames known already, old path to new path; they are not counted again
     * @param deletedFiles   receives deleted files: content id to path
     * @param candidates     receives the directory pairs: old directory to new directory
     * @param weights        receives per old directory the number of files moved out of it
     */
    RenameCandidateCollector(SvnCommitOperation owner, Set ignores, Map addedTreeIds, Map deletedTreeIds, Map renamedPaths,
                             Map deletedFiles, Map candidates, Map weights) {
        this.owner = owner;
        this.ignores = ignores;
        this.addedTreeIds = addedTreeIds;
        this.deletedTreeIds = deletedTreeIds;
        this.renamedPaths = renamedPaths;
        this.deletedFiles = deletedFiles;
        this.candidates = candidates;
        this.weights = weights;
        this.addedFiles = new HashMap();
    }

    @Override
    public void visit(Archive archive) {
        String path = archive.getName();
        if (ignores.contains(path)) {
            return;
        }
        GitTreeEntry start = archive.getEntry(0);
        GitTreeEntry end = archive.getEntry(1);
        boolean deleted = start.getStatus().isPresent() && !end.getStatus().isPresent();
        boolean added = end.getStatus().isPresent() && !start.getStatus().isPresent();
        if (deleted) {
            if (start.getStatus().isTree()) {
                deletedTreeIds.put(path, start.getCommit());
            } else if (!renamedPaths.containsKey(path)) {
                String newPath = (String) addedFiles.get(start.getCommit());
                if (newPath != null) {
                    addCandidate(path, newPath);
                } else {
                    deletedFiles.put(start.getCommit(), path);
                }
            }
        } else if (added) {
            if (end.getStatus().isTree()) {
                addedTreeIds.put(path, end.getCommit());
            } else if (!renamedPaths.containsValue(path)) {
                String oldPath = (String) deletedFiles.get(end.getCommit());
                if (oldPath != null) {
                    addCandidate(oldPath, path);
                } else {
                    addedFiles.put(end.getCommit(), path);
                }
            }
        }
    }

    @Override
    public void visitLeave(Archive archive) {
    }

    private void addCandidate(String oldPath, String newPath) {
        String oldParent = PathUtils3.getParentPath(oldPath);
        String newParent = PathUtils3.getParentPath(newPath);
        // Only a pair of a deleted and an added directory can be a directory rename. The walk
        // reaches both directories before the later of the two files.
        if (oldParent.equals(newParent) || !deletedTreeIds.containsKey(oldParent) || !addedTreeIds.containsKey(newParent)) {
            return;
        }
        candidates.put(oldParent, newParent);
        weights.put(oldParent, owner.getCount(oldParent, weights) + 1);
    }
}
