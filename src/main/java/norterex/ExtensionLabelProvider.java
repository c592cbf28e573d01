/*
 * Table column showing a file's extension. The row's CommitContext is resolved to a file through
 * FileNameColumn with the page's options, PathUtils takes the extension of that path, and the
 * label may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ExtensionLabelProvider extends TextColumn {
  final FileFilterPage owner;

  ExtensionLabelProvider(FileFilterPage page, String str) {
    super(str);
    this.owner = page;
  }

  @Nullable
  public String getLabel(@NotNull CommitContext commit) {
    return PathUtils.getExtension(FileNameColumn.resolveFile(commit, owner.options).getPath());
  }

  @Nullable
  @Override
  public String computeText(@NotNull Object value) {
    return this.getLabel((CommitContext) value);
  }
}
