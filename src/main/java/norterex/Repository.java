/*
 * Models one repository node: its name, its directory, a Git flag (otherwise the .hg layout is
 * assumed), favorite and expanded flags, and a visibility state for the main and log views. The
 * directory is made absolute both in the constructor and after reading. writeTo and readFrom
 * persist favorite, git, path and expanded on top of the base node's data; visibility is not
 * stored.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Repository extends RepositoryNode4 {
  private File directory;
  private boolean git;
  private boolean favorite;
  private OutputMode visibility;
  private boolean expanded;

  /**
   * Reads .git/HEAD for Git and .hg/dirstate otherwise; File.lastModified yields 0 when that file
   * is missing.
   */
  public static long lastModified(@NotNull File directory, boolean git) {
    return new File(directory, git?".git/HEAD":".hg/dirstate").lastModified();
  }

  /**
   * Used before readFrom; a new instance starts hidden and expanded.
   */
  Repository() {
    this.visibility = OutputMode.none;
    this.expanded = true;
  }

  Repository(@NotNull String name, @NotNull File directory, boolean git) {
    this.visibility = OutputMode.none;
    this.expanded = true;
    this.setName(name);
    // A relative path is resolved against the process working directory.
    this.directory = FileUtils2.isAbsolutePath(directory)?directory:directory.getAbsoluteFile();
    this.git = git;
  }

  @Override
  public String toString() {
    return this.getName() + " " + this.directory + " git=" + this.git;
  }

  @NotNull
  public File getAbsoluteDirectory() {
    return this.directory.getAbsoluteFile();
  }

  @Nullable
  File getDirectory() {
    return this.directory;
  }

  public boolean isGit() {
    return this.git;
  }

  public boolean isFavorite() {
    return this.favorite;
  }

  void setFavorite(boolean favorite) {
    this.favorite = favorite;
  }

  @NotNull
  OutputMode updateVisibility(@NotNull ViewTarget view, boolean visible) {
    boolean leftVisible = this.visibility == OutputMode.main || this.visibility == OutputMode.both;
    boolean rightVisible = this.visibility == OutputMode.log || this.visibility == OutputMode.both;
    if(view == ViewTarget.main) {
      leftVisible = visible;
    } else {
      if(view != ViewTarget.log) {
        throw new RegistrationException();
      }

      rightVisible = visible;
    }

    if(leftVisible) {
      if(rightVisible) {
        this.visibility = OutputMode.both;
      } else {
        this.visibility = OutputMode.main;
      }
    } else if(rightVisible) {
      this.visibility = OutputMode.log;
    } else {
      this.visibility = OutputMode.none;
    }

    return this.visibility;
  }

  @NotNull
  public OutputMode getVisibility() {
    return this.visibility;
  }

  /**
   * Whether this is a Git repository that still exists on disk, so background Git commands can
   * run on it: its directory holds the .git metadata.
   */
  public boolean isValid() {
    return this.git && this.directory != null && new File(this.directory, ".git").exists();
  }

  public boolean isVisible() {
    return this.visibility != OutputMode.none;
  }

  public boolean isExpanded() {
    return this.expanded;
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  @Override
  public void writeTo(@NotNull ValueWriter writer) throws DataException {
    super.writeTo(writer);
    writer.putBoolean("favorite", this.favorite);
    writer.putBoolean("git", this.git);
    SettingsCodec.writeFile(writer, "path", this.directory);
    writer.putBoolean("expanded", this.expanded);
  }

  @Override
  public void readFrom(@NotNull ValueReader reader) throws DataException {
    super.readFrom(reader);
    this.favorite = reader.getBoolean("favorite", false);
    this.git = reader.getBoolean("git", false);
    this.directory = SettingsCodec.readFile(reader, "path", (File)null);
    // Stored relative paths are made absolute, as in the constructor.
    this.directory = this.directory != null && !FileUtils2.isAbsolutePath(this.directory)?this.directory.getAbsoluteFile():this.directory;
    // A missing key keeps the current value, which is true after the no-argument constructor,
    // rather than false.
    this.expanded = reader.getBoolean("expanded", this.expanded);
  }
}
