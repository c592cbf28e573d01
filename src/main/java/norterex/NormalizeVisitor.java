/*
 * Normalizes every sub menu it reaches, so normalizing a menu recurses down the whole tree.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NormalizeVisitor
  extends ItemVisitor {
  final MenuStructure owner;

  NormalizeVisitor(final MenuStructure owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void visitMenu(@NotNull final MenuStructure subMenu) {
    subMenu.normalize();
  }
}
