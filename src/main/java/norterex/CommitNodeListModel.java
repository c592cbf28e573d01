package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Adapts CommitNode2 nodes to CommitListModel: the key is the raw message, the label is the
 * subject, and commits that can be squashed count as valid.
 */
class CommitNodeListModel implements CommitListModel {
   private final GraphPanel tree;

   public CommitNodeListModel(GraphPanel tree) {
      this.tree = tree;
   }

   public boolean isLeaf(CommitNode2 treeNode) {
      return treeNode.canBeSquashed();
   }

   public @Nullable String getNodeLabel(CommitNode2 treeNode) {
      return treeNode.getLabel();
   }

   @Override
   public @Nullable CommitNode2 getCommitOf(Object obj) {
      CommitNode2 commit = MoveCommitHandler.toCommit(obj);
      List rows = getCommits();
      if (commit == null || rows.contains(commit))
         return commit;
      // The rows are rebuilt on each evaluation, also while one is dragged: a dragged row no longer
      // shown stands for the shown row of its commit, and a commit rewritten since (a new id) has
      // none, so it stays outdated.
      CommitNode2 shown = (CommitNode2) AbstractCommitPanel.indexByKey(rows).get(commit.getCommitRef());
      return shown != null ? shown : commit;
   }

   @Override
   public List getCommits() {
      return tree.getItems();
   }

   public String getNodeKey(CommitNode2 treeNode) {
      // Assumes the key value is a String; any other type throws ClassCastException.
      return (String)treeNode.getMessageResult().getFirst();
   }

   @Override
   public String getRawMessage(Object o) {
      // The argument must be a CommitNode2, otherwise the cast throws; the same holds for
      // getSubject and isValidCommit.
      CommitNode2 treeNode = (CommitNode2) o;
      return getNodeKey(treeNode);
   }

   @Override
   public @Nullable String getSubject(Object o) {
      CommitNode2 treeNode = (CommitNode2) o;
      return getNodeLabel(treeNode);
   }

   @Override
   public boolean isValidCommit(Object o) {
      CommitNode2 treeNode = (CommitNode2) o;
      return isLeaf(treeNode);
   }
}
