/*
 * Content source for one row of the changes view. It pairs the file's content at the session's
 * head revision with its content in the working copy, resolving both through the command session.
 */
package norterex;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles change source stream
 */
final class ChangeListRow implements RepoContentSource {

  private final FileChange change;

  public ChangeListRow(@NotNull FileChange change) {
    this.change = change;
  }

  @Override
  public RepositoryRoot getHandle() {
    return change.getStatus().getRoot();
  }

  @Override
  public UnixPath getRepository() {
    return change.getNode().getRepoPath();
  }

  @Override
  public InputStreamSource[] readRefs(CommandSession context, CancelToken progress) throws NorteRexException {
    UnixPath location = change.getNode().getRepoPath();
    TextSource2 source = context.getSession().getHeadRevision();
    ChangeContentStream stream = null;
    if (source != null)
      stream = ChangeContentStream.create(context, location, source, progress);
    InputStreamSource local = openFile(context, location);
    return new InputStreamSource[] {stream, local};
  }

  @Nullable
  private static InputStreamSource openFile(CommandSession context, UnixPath location) throws NorteRexException {
    File file = context.getRepository().resolve(location);
    FileSystemEntryType type = FileAttributeUtils.getFileType(file);
    if (type == FileSystemEntryType.FILE)
      return FileStreamSource.of(file);
    if (type == FileSystemEntryType.SYMLINK) {
      // A symlink's content is its target text, encoded as UTF-8 or, if that encoding is
      // unavailable, in the platform default.
      String target = FileAttributeUtils.readSymlinkTarget(file);
      byte[] bytes;
      try {
        bytes = target.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
        bytes = target.getBytes();
      }
      return new ByteArrayInputSource(bytes);
    } else
      return null;
  }
}
