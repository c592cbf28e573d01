/*
 * HistoryFilter whose merge ignores both hashes and the list and returns a one-element list built
 * from the commit id fixed at construction.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;

class FixedCommitParents implements HistoryFilter {
  final ObjectId commitId;
  final RevisionEditor owner;

  FixedCommitParents(RevisionEditor jd, ObjectId id) {
    this.owner = jd;
    this.commitId = id;
  }

  @Override
  public List merge(CommitHash ns, CommitHash ns1, List list) {
    return Collections.singletonList(CommitHash.fromNullableId(commitId));
  }
}
