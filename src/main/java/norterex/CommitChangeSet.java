/*
 * Holds the change lists for one commit: the commit and its parent context are fixed at
 * construction, while the other fields stay unset until assigned later.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class CommitChangeSet {

  /**
   * The added, modified and removed lists start empty and are never replaced; callers add entries
   * to them.
   */
  final List added = new ArrayList();
  final List modified = new ArrayList();
  final TreeContext parent;
  final List removed = new ArrayList();
  List renamed;
  RemoteUrlEntry state;
  PushCollector ancestry;
  TrackingPrompt tree;
  final GitRepoSnapshot commit;

  public CommitChangeSet(GitRepoSnapshot commit, TreeContext parent) {
    this.commit = commit;
    this.parent = parent;
  }
}
