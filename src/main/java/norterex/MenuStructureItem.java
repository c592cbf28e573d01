package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An item of a {@link MenuStructure}: an action, an id, a separator or a sub menu, stored with the
 * structure and visited by an {@link ItemVisitor}.
 */
public interface MenuStructureItem extends Persistable {

  /**
   * Calls the method of the visitor that belongs to this kind of item.
   */
  void accept(@NotNull ItemVisitor visitor);
}
