/*
 * Supplies the existing configurations that naming and uniqueness checks compare against.
 */
package norterex;

import java.util.Set;

public interface ConfigurationSource {
   Set getConfigurations();
}
