/*
 * Three ways to run an action: on a changeset, which returns a nullable result and may throw
 * NorteRexException; with a setting and values, then a callback; or with a setting and values,
 * streaming output to a CommandListener.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RemoteCatalog extends ItemFactory {
  @Nullable
  EdtResult runOn(@NotNull Changeset file, @NotNull DialogParent parent) throws NorteRexException;

  void runWithCallback(@NotNull EditorSetting setting, @NotNull Map values, @NotNull DialogParent parent, @NotNull Runnable callback);

  void runWithOutput(@NotNull EditorSetting setting, @NotNull Map values, @NotNull CommandListener listener, @NotNull DialogParent parent);
}
