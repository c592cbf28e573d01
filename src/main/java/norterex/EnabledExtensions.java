package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the known extensions that are enabled for a repository.
 *
 */
public class EnabledExtensions {
  private final List<HgExtension> extensions;


  /**
   * Loads the enabled extensions of a repository.
   */
  public static EnabledExtensions load(@NotNull HgRepository repository) {
    HgCommand cmd = new HgCommand("sgextensions", repository.getState());
    cmd.addExtensionConfig("sgextensions");

    return (EnabledExtensions) cmd.query(new StreamFunction() {
      public EnabledExtensions run(DelimitedReader reader) throws IOException {
        Set<String> names = new HashSet<String>();
        // Blank lines and whitespace around names are ignored; duplicate names count once.
        for (String line = reader.readOptional(); line != null; line = reader.readOptional()) {
          String name = TextUtils.trimToNull(line);
          if (name == null) continue;
          names.add(name);
        }

        List<HgExtension> exts = new ArrayList<HgExtension>();

        // The result follows the order of HgExtension.ALL, not the command output, and names not
        // found in ALL are dropped.
        for (HgExtension ext : HgExtension.ALL) {
          if (names.contains(ext.getName())) exts.add(ext);
        }
        return new EnabledExtensions(exts);
      }
    });
  }

  public EnabledExtensions(@NotNull List<HgExtension> extensions) {
    this.extensions = extensions;
  }


  /**
   * Returns the enabled extensions.
   */
  @NotNull
  public List<HgExtension> getExtensions() {
    return Collections.unmodifiableList(extensions);
  }


  public boolean hasExtension(HgExtension ext) {
    return extensions.contains(ext);
  }
}
