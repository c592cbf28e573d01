/*
 * Adapts either a branch name or a plain string to ColorSource. forSource keeps the BranchName
 * with its two flags and leaves name null. forName keeps only the string and sets both flags to
 * false. The name getters prefer the source and fall back to the string.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NamedSource extends ColorSource {

  private final boolean available;
  private final BranchName source;
  private final String name;
  private final boolean directory;

  public static NamedSource forSource(@NotNull BranchName source, boolean available, boolean directory) {
    return new NamedSource(source, null, available, directory);
  }

  public static NamedSource forName(@Nullable String name) {
    return new NamedSource(null, name, false, false);
  }

  private NamedSource(@Nullable BranchName source, @Nullable String name, boolean available, boolean directory) {
    this.source = source;
    this.name = name;
    this.available = available;
    this.directory = directory;
  }

  @Override
  public boolean isHead() {
    // Head status is just the available flag, so an instance built by forName never counts as a
    // head.
    return available;
  }

  @Override
  public boolean isCurrentHead() {
    // These three answers are fixed whichever factory built the object: never the current head,
    // never flagged, always important.
    return false;
  }

  @Override
  public boolean isFlagged() {
    return false;
  }

  @Override
  public boolean isImportant() {
    return true;
  }

  @Override
  @NotNull
  public String getName() {
    return (source != null) ? source.getTitle() : name;
  }

  @Override
  @NotNull
  public String getFullName() {
    // The full name uses the branch's refName, while getName uses its shorter title.
    return (source != null) ? source.refName() : name;
  }

  @Nullable
  public BranchName getSource() {
    return source;
  }

  public boolean isDirectory() {
    return directory;
  }

}
