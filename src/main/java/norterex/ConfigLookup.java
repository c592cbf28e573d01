/*
 * Abstracts reading one ConfigKey's value as text, null when absent.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ConfigLookup {
  @Nullable
  String getValue(ConfigKey key);
}
