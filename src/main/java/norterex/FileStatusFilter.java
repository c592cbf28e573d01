/*
 * Decides whether an entry with the given index, file and submodule status passes, and whether
 * that result is inverted.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface FileStatusFilter {
  boolean matches(final @Nullable IndexStatusType row, final @Nullable FileStatusType col,
                  final @Nullable SubmoduleStatusType status);

  boolean isInverted();
}
