/*
 * Stores the chosen Mercurial executable together with a list of recently used ones, both
 * persisted under the "hgExe" key.
 */
package norterex;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HgExecutableSetting extends RecentFiles implements Persistable {
  private File exe;

  @Nullable
  public File getExe() {
    return exe;
  }

  public void setExe(@Nullable File exe) {
    if (Objects.equals(this.exe, exe)) {
      return;
    }
    // On a real change the replaced executable goes to the recent list and MercurialCommand's
    // cache is cleared. Equal values return early and change nothing.
    if (this.exe != null) {
      addFile(this.exe);
    }
    this.exe = exe;
    MercurialCommand.clearCache();
  }

  public List getExeValues() {
    return listEntries(exe);
  }

  @Override
  public void writeTo(@NotNull ValueWriter writer) {
    SettingsCodec.writeFile(writer, "hgExe", exe);
    save(writer, "hgExe");
  }

  @Override
  public void readFrom(@NotNull ValueReader reader) throws DataException {
    // Reads under the same key that writeTo uses, passing the current value along, then loads the
    // recent list.
    exe = SettingsCodec.readFile(reader, "hgExe", exe);
    load(reader, "hgExe");
  }
}
