/*
 * DiffNode with one settable SplitNode reference, null until setChild is called.
 */
package norterex;

public final class SplitBlock extends DiffNode {
  private SplitNode child;

  public SplitBlock(SyntaxDocumentRange context, ChangeKind kind) {
    super(context, kind);
  }

  public SplitNode getChild() {
    return this.child;
  }

  public void setChild(SplitNode node) {
    this.child = node;
  }
}
