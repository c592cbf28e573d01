/*
 * Adds Subversion auto-properties to a node's existing properties. It asks ISVNOptions which
 * auto-properties apply to the path, then copies the node's map and layers those values over it.
 * Names that PropertiesManager treats as managed under the InitParameters are left alone.
 */
package norterex;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.wc.ISVNOptions;

public class AutoPropertyProvider
  implements PropertyProvider
{

  private final ISVNOptions options;

  private final InitParameters settings;

  @NotNull
  public static AutoPropertyProvider create(@NotNull final InitParameters settings) {
    // Uses default SVN options, so the auto-property configuration comes from the library's
    // defaults.
    final AutoPropertyProvider provider = new AutoPropertyProvider(new DefaultSVNOptions(), settings);
    return provider;
  }

  public AutoPropertyProvider(@NotNull final ISVNOptions options, final InitParameters settings) {
    this.options = options;
    this.settings = settings;
  }

  @Override
  @NotNull
  public Map<String, SVNPropertyValue> getProperties(@NotNull final GitSvnRepository repository, @NotNull final String path, @NotNull final GitTreeEntry node) {
    // A File built from the path is passed only so the options can match auto-property patterns
    // against it.
    final Map<String, SVNPropertyValue> map = this.mergeProperties(node.getChildren(), this.options.applyAutoProperties(new File(path), null));
    return map;
  }

  @NotNull
  private Map<String, SVNPropertyValue> mergeProperties(@NotNull final Map<String, SVNPropertyValue> map, @Nullable final Map<String, String> settings) {
    // With no auto-properties, the node's own map is returned without copying.
    if (settings == null || settings.size() == 0) {
      return map;
    }

    // Merges into a copy so the node's map is never modified here.
    final HashMap<String, SVNPropertyValue> merged = new HashMap<String, SVNPropertyValue>(map);
    this.putAutoProperties(merged, settings);
    return merged;
  }

  private void putAutoProperties(@NotNull final Map<String, SVNPropertyValue> map, @NotNull final Map<String, String> settings) {
    for (final Map.Entry<String, String> en : settings.entrySet()) {
      final String key = en.getKey();
      final String value = en.getValue();
      // Managed properties are skipped, so auto-properties cannot set or override them.
      if (this.isExcluded(key)) {
        continue;
      }
      // Other auto-properties replace any existing node property of the same name.
      map.put(key, SVNPropertyValue.create(value));
    }
  }

  private boolean isExcluded(@NotNull final String name) {
    return PropertiesManager.isManagedProperty(name, this.settings);
  }

}
