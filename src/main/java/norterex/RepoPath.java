/*
 * Pairs a repository root with a path inside it, and implements Changeset by resolving that path
 * against the root on every getFile call.
 */
package norterex;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RepoPath implements Changeset {
  private final RepositoryRoot root;
  private final UnixPath repoPath;

  /**
   * Wraps the root directory in a DirectoryRepository, which strips a trailing separator when the
   * result stays absolute.
   */
  public static Changeset of(File root, UnixPath filePath) {
    return new RepoPath(new DirectoryRepository(root), filePath);
  }

  /**
   * Collects each changeset's repository path; changesets whose paths are equal give one entry in
   * the set.
   */
  public static Set repoPaths(Collection c) {
    Set set = new HashSet(c.size());
    Iterator it = c.iterator();

    while(it.hasNext()) {
      Changeset dirtyFile = (Changeset)it.next();
      set.add(dirtyFile.getRepoPath());
    }

    return set;
  }

  public RepoPath(@NotNull RepositoryRoot root, @NotNull UnixPath repoPath) {
    this.root = root;
    this.repoPath = repoPath;
  }

  @NotNull
  public RepositoryRoot getRoot() {
    return this.root;
  }

  @NotNull
  public File getFile() {
    // The file is not cached, so it follows the root's resolve rules each time, including the base
    // directory itself for the root path.
    File file = this.root.resolve(this.repoPath);
    return file;
  }

  @NotNull
  public UnixPath getRepoPath() {
    return this.repoPath;
  }

  @NotNull
  public String getName() {
    String name = this.repoPath.getName();
    return name;
  }

  @NotNull
  public String getRelativePath() {
    String path = PathUtils2.toRelativeString(this.repoPath);
    return path;
  }

  public boolean equals(Object obj) {
    throw new RegistrationException();
  }

  public int hashCode() {
    throw new RegistrationException();
  }

  public String toString() {
    return "[" + this.root + "] " + this.repoPath;
  }

}
