/*
 * Exposes two non-null KeyStrokeMapping values, via getValue and isGrouped.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface DocumentPair {

  @NotNull
  KeyStrokeMapping getValue();

  @NotNull
  KeyStrokeMapping isGrouped();
}
