/*
 * Persistable holder of base and extended root strings. It is registered by name with a factory so
 * the registry can recreate it. Base roots fall back to the default node set when unset.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogRootSettings implements Persistable {
  private String baseRoots;
  private String extendedRoots;

  static public void register(DefaultRegistry r) {
    r.register("LogRootSettings", LogRootSettings.class, new LogRootSettingsFactory());
  }

  @NotNull
  public String getBaseRoots() {
    // The default is filled in lazily and kept, so a later writeTo stores it.
    if (baseRoots == null) {
      baseRoots = NodeSet.asString(NodeSet.DEFAULT);
    }
    String s = baseRoots;
    return s;
  }

  @Nullable
  public String getExtendedRoots() {
    return extendedRoots;
  }

  public void setRoots(@NotNull String base, @Nullable String extended) {
    baseRoots = base;
    extendedRoots = extended;
  }

  @Override
  public void writeTo(@NotNull ValueWriter w) {
    w.putString("baseRoots", baseRoots);
    w.putString("extendedRoots", extendedRoots);
  }

  @Override
  public void readFrom(@NotNull ValueReader r) throws DataException {
    // The first element of a previousRoots collection seeds baseRoots. A stored baseRoots then
    // replaces it, with that seed passed as the default.
    List roots = new ArrayList();
    r.getCollection("previousRoots", roots);
    if (roots.size() > 0) {
      baseRoots = (String) roots.get(0);
    } else {
      baseRoots = null;
    }

    baseRoots = r.getString("baseRoots", baseRoots);
    extendedRoots = r.getString("extendedRoots", extendedRoots);
  }
}
