package norterex;

/**
 * Pairs a node with a flag; toString shows only the flag.
 */
public class NodeFlagPair {

  private final Repository2 node;
  private final boolean flag;

  public NodeFlagPair(Repository2 node, boolean flag) {
    this.node = node;
    this.flag = flag;
  }

  @Override
  public String toString() {
    return String.valueOf(flag);
  }

  public Repository2 getNode() {
    return node;
  }

  public boolean getFlag() {
    return flag;
  }
}
