package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks the user to confirm an operation on a list of plain text entries, shown without icons.
 */
final class ConfirmListDialog extends FileListConfirmDialog {

  ConfirmListDialog(@NotNull List entries, String title, String message, String description, String buttonLabel, @NotNull DialogParent parent) {
    super(entries, title, message, description, buttonLabel, parent);
  }

  /**
   * The entries are labels rather than files, so none gets an icon.
   */
  @Override
  @Nullable
  protected Drawable findRepository(@NotNull String path) {
    return null;
  }
}
