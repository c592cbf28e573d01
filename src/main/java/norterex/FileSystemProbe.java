/*
 * Repository policy that answers config overrides through a GitConfigReader. It probes a work-tree
 * directory for executable-bit and symbolic-link support by creating, checking and deleting
 * temporary files there. Probe failures are logged at debug level and reported as false, while
 * config failures are rethrown.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.util.Objects;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public class FileSystemProbe implements RepoPolicy {

  private static final Logger2 log = LoggerFactory.getLogger("norterex.svn");

  private final GitConfigReader configReader;

  public FileSystemProbe(@NotNull GitConfigReader configReader) {
    this.configReader = configReader;
  }

  @Override
  public boolean isSupported() {
    return true;
  }

  @Override
  @SneakyThrows
  public boolean isOverrideAllowed(GitSvnRepository gitRepo, String section, String key, boolean defaultValue) {
    try {
      return configReader.getBooleanConfig(gitRepo.getRepository(), section, key, defaultValue);
    } catch (NorteRexException e) {
      // The NorteRexException is rethrown through GitException.wrap, and SneakyThrows lets the
      // result escape without a throws clause.
      throw GitException.wrap(e);
    }
  }

  @Override
  public org.eclipse.jgit.util.FS getFS() {
    return configReader.getFS();
  }

  @Override
  public boolean isTrackable(File workTreeDir) {
    Assertions.check(workTreeDir.isDirectory());
    try {
      File file = FileUtils2.createTempFile("norterex", null, workTreeDir);
      // Both setting and reading back the bit must succeed, so a file system that accepts the call
      // but does not keep the bit gives false.
      boolean executable = FileAttributeUtils.setOwnerExecutable(file, true) && FileAttributeUtils.isOwnerExecutable(file);
      FileUtils2.deleteFile(file);
      return executable;
    } catch (IOException | NorteRexException e) {
      log.debug(e.getMessage(), e);
      return false;
    }
  }

  /**
   * Returns {@code true} if a link created to a temporary file in the given directory reads back as a symbolic link
   * to that file's name.
   */
  @Override
  public boolean isVisible(File workTreeDir) {
    Assertions.check(workTreeDir.isDirectory());
    try {
      File file = FileUtils2.createTempFile("norterex", null, workTreeDir);
      File link = FileUtils2.createTempFile("norterex", null, workTreeDir);
      // The second temp file only reserves an unused name and is deleted so the link can be
      // created at that path.
      FileUtils2.deleteFile(link);
      String fileName = file.getName();
      // The target is the bare file name, a relative link, so the read-back is compared with that
      // name rather than with an absolute path.
      Files.createSymbolicLink(link.toPath(), file.toPath().getFileName());
      boolean equals = Objects.equals(Files.readSymbolicLink(link.toPath()).toString(), fileName);
      FileUtils2.deleteFile(link);
      FileUtils2.deleteFile(file);
      return equals;
    } catch(IOException | InvalidPathException | UnsupportedOperationException e) {
      log.debug(e.getMessage(), e);
      return false;
    }
  }

}
