package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Source of child items.
 */
public interface ItemSource3 {

  /**
   * Returns the child items.
   *
   * @return the children
   */
  @NotNull
  public List getChildItems();

} // ItemSource3
