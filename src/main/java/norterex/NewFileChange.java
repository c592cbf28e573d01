/*
 * Selects the right-hand content of a diff, the post-commit side, as the candidate for the "New
 * contents" origin. The given message covers a file that does not exist after the commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NewFileChange extends OriginSelectionBase {

  public NewFileChange(@NotNull AbstractDiffView diff,
                       @NotNull GravatarCache gravatars,
                       @NotNull DateFormatSource dateFormats,
                       @NotNull PanelGroup context)
  {
    super("New contents", diff, gravatars, dateFormats, context, "file doesn't exist after commit");
  }

  @Nullable
  @Override
  protected Commit findCandidate(@NotNull AbstractDiffView diffView) {
    return diffView.getRightContent();
  }
}
