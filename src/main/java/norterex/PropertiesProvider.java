package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Source for attributes
 */
public interface PropertiesProvider {
  /**
   * @return the Map that returns attributes.
   */
  @NotNull
  Map getAttributes();
}
