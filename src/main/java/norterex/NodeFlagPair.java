/*
 * Holds a repository snapshot with a boolean flag; toString prints only the flag, for example
 * "true".
 */
package norterex;

public class NodeFlagPair {

  private final GitRepoSnapshot node;
  private final boolean flag;

  public NodeFlagPair(GitRepoSnapshot node, boolean flag) {
    this.node = node;
    this.flag = flag;
  }

  @Override
  public String toString() {
    return String.valueOf(flag);
  }

  public GitRepoSnapshot getNode() {
    return node;
  }

  public boolean getFlag() {
    return flag;
  }
}
