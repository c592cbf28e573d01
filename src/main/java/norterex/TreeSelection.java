package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Selection of tree table items.
 */
public interface TreeSelection {

  /**
   * Returns the single item.
   * 
   * @return the item or null
   */
  @Nullable
  public Object getSingle();


  /**
   * Returns the items.
   * 
   * @return the items
   */
  @NotNull
  public Collection getItems();


  /**
   * Returns whether there are items.
   * 
   * @return true if there are items, otherwise false
   */
  public boolean hasItems();

} // TreeSelection
