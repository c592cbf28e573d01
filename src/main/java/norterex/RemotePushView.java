/*
 * Holds a nullable selected name plus forced and enabled flags; setFlags sets both flags in one
 * call.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface RemotePushView
{
  boolean isForced();

  boolean isEnabled();

  @Nullable
  String getSelection();

  void setFlags(boolean forced, boolean enabled);

  void setSelection(@Nullable String selection);
}
