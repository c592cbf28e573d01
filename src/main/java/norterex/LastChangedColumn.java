package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File table column with the last modification of each file, formatted with the formatter taken
 * from the given source; files without a known modification get no text.
 */
final class LastChangedColumn extends AbstractFormattedRenderer {
  LastChangedColumn(@NotNull DateFormatSource dateFormatSource) {
    super("Last Changed", dateFormatSource.getFormatter());
  }

  @Override
  protected void renderText(@NotNull String text, @NotNull Object element, @NotNull TextAttributes textAttributes) {
    textAttributes.setLinkData(text);
  }

  @Override
  @Nullable
  protected Date extractDate(@NotNull Object element) {
    // The rows of the file table are the nodes' file entries.
    return ((NodeEntry)element).getModified();
  }
}
