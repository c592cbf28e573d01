package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** Delegates path conversion to the path converter of the owning FileChooserField. */
class PathResolver implements PathConverter {
  final FileChooserField resolver;

  /**
   * Holds the field itself, not its converter, so each call picks up whatever converter the field
   * has at that moment.
   */
  PathResolver(FileChooserField f) {
    resolver = f;
  }

  @Override
  @NotNull
  public File toFile(@NotNull String path) {
    return this.resolver.pathConverter.toFile(path);
  }

  @Override
  @NotNull
  public String toPath(@NotNull File file) {
    return this.resolver.pathConverter.toPath(file);
  }
}
