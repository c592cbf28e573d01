package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Source for attributes
 */
public interface AttributeSource2 {
  /**
   * @return the Map that returns attributes.
   */
  @NotNull
  Map getAttributes();
}
