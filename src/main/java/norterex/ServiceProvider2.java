package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the settings store, layout settings and a status source, each non-null.
 */
public interface ServiceProvider2 {

  @NotNull
  Settings getStore();

  @NotNull
  LayoutSettings getSettings();

  @NotNull
  RangeLookup getStatusSource();

}
