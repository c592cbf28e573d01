/*
 * Exposes refs listed from a remote, by name and as a map, plus the ref detected as HEAD or null.
 */
package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public interface RemoteRefs {
  Set getRefNames();

  Map getRefs();

  @Nullable
  BranchName getSymbolicHead();
}
