/*
 * Holds one commit tree node: its source path and snapshot, fixed at creation, plus mutable child
 * and pending lists, a revision and a processing state; printing shows the snapshot.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class RepoNode {

    final SourcedPath source;
    final CommitSnapshot data;
    final List<RepoNode> children = new ArrayList<>();
    final List<RepoNode> pending = new ArrayList<>();
    RevisionHolder revision;
    ProcessState state;

    public RepoNode(SourcedPath path, CommitSnapshot snapshot) {
        this.source = path;
        this.data = snapshot;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
