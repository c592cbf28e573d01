package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The keystroke of the generic Copy action and what it copies for a node's file location: the
 * location's absolute path.
 */
final class ClipboardUtils {
  /** The platform's primary modifier with 'C' (67). */
  public static final Accelerator COPY_KEYSTROKE = Accelerator.of(KeyModifiers.PRIMARY, 'C');

  private ClipboardUtils() {
  }

  public static boolean canCopy(@Nullable File location) {
    return location != null;
  }

  @NotNull
  public static String copyText(@NotNull File location) {
    return location.getAbsolutePath();
  }
}
