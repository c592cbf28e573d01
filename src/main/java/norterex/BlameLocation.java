/*
 * Immutable value naming a blame position by repository, sourced path, line and text options, any
 * of which may be null. `equals` compares repositories with `DirectoryRepository.sameRoot` and the
 * other three parts with `Objects.equals`. `equalsIgnoringLine` applies the same comparison
 * without the line, for positions in the same file.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class BlameLocation {
  
  private final DirectoryRepository commit;
  private final SourcedPath path;
  private final Integer line;
  private final TextOptions file;
  
  /**
   * Both arguments are dereferenced, so neither may be null; the line is the only part left out of
   * the comparison.
   */
  public static boolean equalsIgnoringLine(BlameLocation l1, BlameLocation l2) {
    return DirectoryRepository.sameRoot(l1.commit, l2.commit) &&
           Objects.equals(l1.path, l2.path) &&
           Objects.equals(l1.file, l2.file);
  }
  
  public BlameLocation(@Nullable DirectoryRepository commit,
                       @Nullable SourcedPath path,
                       @Nullable Integer line,
                       @Nullable TextOptions file) {
    this.commit = commit;
    this.path = path;
    this.line = line;
    this.file = file;
  }
  
  @Override
  public String toString() {
    return String.valueOf(commit) + path + ":" + line;
  }
  
  @Override
  public boolean equals(Object o) {
    if (o == null || o.getClass() != getClass()) {
      return false;
    }
    BlameLocation v = (BlameLocation) o;
    return DirectoryRepository.sameRoot(commit, v.commit) &&
           Objects.equals(path, v.path) &&
           Objects.equals(line, v.line) &&
           Objects.equals(file, v.file);
  }
  
  @Override
  public int hashCode() {
    int result = 0;
    // The repository contributes through its directory's hash, not its own, and each null part
    // contributes zero; the four hashes are combined with XOR.
    result ^= commit != null ? commit.getDirectory().hashCode() : 0;
    result ^= path != null ? path.hashCode() : 0;
    result ^= line != null ? line.hashCode() : 0;
    result ^= file != null ? file.hashCode() : 0;
    return result;
  }
  
  @Nullable
  public DirectoryRepository getCommit() {
    return commit;
  }
  
  @Nullable
  public SourcedPath getPath() {
    return path;
  }
  
  @Nullable
  public Integer getLine() {
    return line;
  }
  
  @Nullable
  public TextOptions getFile() {
    return file;
  }
  
  /**
   * True only when all four parts are set; the updaters clear the model or return early when a
   * position fails this.
   */
  public boolean isComplete() {
    return commit != null && path != null && line != null && file != null;
  }
  
}
