/*
 * Abstract chain item that carries its owning range list and its ChangeKind.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class DiffNode extends ChainItem {
  public DiffNode(@NotNull SyntaxDocumentRange list, @NotNull ChangeKind changeKind) {
    super(list, changeKind);
  }
}
