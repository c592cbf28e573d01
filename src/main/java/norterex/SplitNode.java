/*
 * DiffNode holding a left and a right SplitBlock, which are only set together through setSides and
 * are null before that call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SplitNode extends DiffNode {
  private SplitBlock left;
  private SplitBlock right;

  public SplitNode(SyntaxDocumentRange context, ChangeKind kind) {
    super(context, kind);
  }

  public SplitBlock getLeft() {
    return this.left;
  }

  public SplitBlock getRight() {
    return this.right;
  }

  public void setSides(@NotNull SplitBlock l, @NotNull SplitBlock r) {
    this.left = l;
    this.right = r;
  }
}
