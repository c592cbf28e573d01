/*
 * Stores one nullable selected name that push dialogs read and write back.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface BranchSelector
{
  @Nullable
  String getSelectedName();

  void setSelectedName(@Nullable String selectedName);
}
