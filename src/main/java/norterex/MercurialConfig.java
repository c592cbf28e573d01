package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores all information which can be configured in the configuration files for a repository.
 *
 */
public class MercurialConfig {
  private final Map<String, Map<String, String>> sections;


  /**
   * Loads the configuration of a repository via 'hg config'.
   */
  @NotNull
  public static MercurialConfig load(@NotNull ChannelHandler channel) {
    MercurialConfig config = (MercurialConfig) new HgCommand("config", channel).query(new StreamFunction() {
      public MercurialConfig run(DelimitedReader reader) throws IOException {
        return parse(reader);
      }
    });
    if (config == null) {
      throw new IllegalStateException("@NotNull method must not return null");
    }
    return config;
  }


  /**
   * Parses config data returned from the hg executable.
   */
  @NotNull
  public static MercurialConfig parse(DelimitedReader reader) throws IOException {
    Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();
    for (;;) {
      String line = reader.readLine();
      if (line == null) break;

      // Lines without '=' are skipped; only the first '=' splits, so a value may contain '='.
      int pos = line.indexOf("=");
      if (pos < 0) continue;

      String key = line.substring(0, pos);
      String value = line.substring(pos + 1);

      // The section ends at the first dot, so for "ui.foo.bar=1" the section is "ui" and the key
      // "foo.bar"; a key without a dot goes in the "" section.
      pos = key.indexOf(".");
      String section = pos >= 0 ? key.substring(0, pos) : "";
      key = pos >= 0 ? key.substring(pos + 1) : key;
      Map<String, String> values = sections.get(section);
      if (values == null) {
        values = new HashMap<String, String>();
        sections.put(section, values);
      }
      // If a key appears more than once, the last value wins.
      values.put(key, value);
    }
    MercurialConfig config = new MercurialConfig(sections);
    if (config == null) {
      throw new IllegalStateException("@NotNull method must not return null");
    }
    return config;
  }

  private MercurialConfig(@NotNull Map<String, Map<String, String>> sections) {
    this.sections = sections;
  }


  /**
   * Returns the names of all sections in the configuration.
   */
  @NotNull
  public Set<String> getSectionNames() {
    Set<String> set = Collections.unmodifiableSet(sections.keySet());
    if (set == null) {
      throw new IllegalStateException("@NotNull method must not return null");
    }
    return set;
  }


  /**
   * Returns all related keys stored in a section of the configuration.
   */
  @NotNull
  public Set<String> getKeys(@NotNull String section) {
    Map<String, String> values = sections.get(section);
    // An unknown section gives an empty set, not null.
    Set<String> set = values != null ? Collections.unmodifiableSet(values.keySet()) : Collections.<String>emptySet();
    if (set == null) {
      throw new IllegalStateException("@NotNull method must not return null");
    }
    return set;
  }


  /**
   * Returns the value for a key stored in a section of the configuration.
   *
   * @return null if no value has been found for the given key.
   */
  @Nullable
  public String getValue(@NotNull String section, @NotNull String key) {
    Map<String, String> values = sections.get(section);
    if (values == null) return null;

    return values.get(key);
  }
}
