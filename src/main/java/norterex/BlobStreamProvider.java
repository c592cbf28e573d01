/*
 * Opens the content of a repository entry as an input stream, looking it up first in the index
 * tree and then, for tracked paths, in the ref tree. The static factories check that a file or
 * link exists before building a provider, and the constructor is private, so every provider names
 * an entry that was present when it was built. The stream is opened lazily by createStream:
 * submodule entries become a text description of their recorded commit, and all other entries use
 * the repository's own stream.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlobStreamProvider implements InputStreamSource {

  @Nullable
  public static BlobStreamProvider createIfPresent(
    RepositoryFileAccess repository,
    UnixPath source, @NotNull TreeRef target, @Nullable DateFormat dateFormat,
    boolean recursive
  ) {
    // Returns null rather than a provider when the repository reports no file or link at this path
    // in the chosen tree.
    if (!repository.isFileOrLink(source, target))
      return null;

    return new BlobStreamProvider(repository, source, target, dateFormat, recursive);
  }

  /**
   * Opens a stream for a submodule's file object.
   */
  @NotNull
  public static InputStream openStream(
    @NotNull UnixPath submodulePath, @NotNull TreeRef path,
    @Nullable DateFormat dateFormat, @NotNull RepositoryFileAccess accessor
  ) {
    // A submodule entry yields a description of the commit it records, not file bytes; when no
    // commit can be found, a fixed UTF-8 message becomes the stream content instead of an error.
    GitCommitInfo mod = accessor.getCommitOfFile(submodulePath, path);
    if (mod == null) {
      return new ByteArrayInputStream("Could not determine submodule commit.".getBytes(StandardCharsets.UTF_8));
    }
    // The date format is passed through as given and may be null.
    return RevisionFile.describeCommit(mod, dateFormat).createStream();
  }

  /**
   * Obtains a {@link InputStreamSource} for accessing file objects.
   */
  @Nullable
  public static InputStreamSource createFor(
    @NotNull UnixPath source, @NotNull DateFormat dateFormat,
    @NotNull RepositoryFileAccess accessor, boolean recursive
  ) {
    // Example: a path present in the index returns an INDEX provider with the caller's recursive
    // flag; a tracked path missing from the index falls through to REF_TREE; an untracked one
    // yields null.
    InputStreamSource option1 = createIfPresent(accessor, source, TreeRef.INDEX, dateFormat, recursive);
    if (option1 != null)
      return option1;

    // Fall back to the ref tree, but only when the source is tracked
    if (accessor.isTracked(source)) {
      // The recursive flag is forced to false for the ref-tree fallback, whatever the caller
      // passed.
      return createIfPresent(accessor, source, TreeRef.REF_TREE, dateFormat, false);
    }

    return null;
  }

  private final RepositoryFileAccess repository;
  private final UnixPath source;
  private final TreeRef target;
  private final DateFormat dateFormat;
  private final boolean recursive;

  private BlobStreamProvider(
    RepositoryFileAccess repository,
    UnixPath source,
    @NotNull TreeRef target,
    @Nullable DateFormat dateFormat,
    boolean recursive
  ) {
    this.repository = repository;
    this.source = source;
    this.target = target;
    this.dateFormat = dateFormat;
    this.recursive = recursive;
  }

  @NotNull
  @Override
  @SneakyThrows
  public InputStream createStream() {
    try {
      if (false) throw (NorteRexException) null;
      // The entry kind is read each time a stream is opened, not when the provider was built, so
      // one provider follows the current tree state.
      if (repository.getFileType(source, target) == EntryKind.SUBMODULE) {
        return openStream(source, target, dateFormat, repository);
      } else {
        return repository.openStream(source, target, recursive);
      }
    } catch (NorteRexException ex) {
      // NorteRexException is rewrapped as IOException with the original as cause, so stream
      // consumers see the I/O exception type.
      IOException io = new IOException(ex.getMessage());
      io.initCause(ex);
      // @SneakyThrows lets this checked IOException leave createStream without a throws clause.
      throw io;
    }
  }

  @NotNull
  public TreeRef getTarget() {
    // Reports the tree the provider was created for; through createFor this is INDEX or REF_TREE.
    return target;
  }
}
