/*
 * Callbacks for clearing, messages, node updates within a commit graph, and completion.
 */
package norterex;

public interface ProgressReporter {
  void clear();
  void showMessage(String message);
  void update(Node2 node, CommitGraph graph, int center, int min, int max, boolean deepScan);
  void finish();
}
