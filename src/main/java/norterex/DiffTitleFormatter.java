package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the title shown above a two-sided comparison from the titles of its left and right sides.
 */
public interface DiffTitleFormatter {
  @NotNull
  String formatTitles(@Nullable String leftTitle, @Nullable String rightTitle);
}
