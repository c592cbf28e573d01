/*
 * Captures the attributes files from the Git index, so a later call can tell whether they changed
 * and which index entries are affected. ofIndex feeds every indexed .gitattributes through
 * feedIndexContents, both into an AttributeStoreBuilder and into a DigestSink. isUpToDate
 * re-hashes the same content and compares digests. listChangedFiles builds a fresh store and walks
 * the whole index through collectChanges, reporting entries whose text or eol attribute differs
 * from the snapshot. Checked IOExceptions are wrapped as GitException, which is then rethrown
 * undeclared through sneakyThrow.
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheIterator;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.WorkingTreeOptions2;
import org.eclipse.jgit.treewalk.filter.PathSuffixFilter;
import org.eclipse.jgit.util.CompareUtils;
import org.eclipse.jgit.util.IO;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AttributesSnapshot
{
  private final Repository repository;
  @Nullable
  private final AttributeStore attributes;
  @Nullable
  private final byte[] digest;
  private final PathEncoder pathDecoder;
  private final RepoPolicy context;

  /**
   * A working-tree snapshot has no store and no digest, so isUpToDate returns false and
   * collectChanges has nothing to compare against.
   */
  public static AttributesSnapshot ofWorkingTree(final Repository repository, final PathEncoder pathDecoder, @NotNull final RepoPolicy context)
  {
    return new AttributesSnapshot(repository, null, null, pathDecoder, context);
  }

  public static AttributesSnapshot ofIndex(final Repository repository, final PathEncoder pathDecoder, @NotNull final RepoPolicy context) throws GitException
  {
    final AttributeStoreBuilder builder = new AttributeStoreBuilder(repository);
    final DigestSink sink = new DigestSink();
    // One pass over the index serves both consumers, so the stored attributes and the digest
    // describe the same content.
    feedIndexContents(repository, pathDecoder, new CompositeSink(builder, sink));
    return new AttributesSnapshot(repository, builder.getStore(), sink.digest(), pathDecoder, context);
  }

  // Compares the file with the stream, both with line endings converted to LF
  static boolean fileContentEquals(final File f1, final InputStream in) throws IOException {
    final BufferedInputStream f1Stream = new BufferedInputStream(new FileInputStream(f1));
    try {
      final EolConvertingStream input;
      boolean diff;
      try {
        // Both sides pass through LF conversion before comparing, so a CRLF file and an LF stream
        // with the same text count as equal.
        input = new EolConvertingStream(new BufferedInputStream(f1Stream), EolStyle.LF);
        final EolConvertingStream convertingStream = new EolConvertingStream(new BufferedInputStream(in), EolStyle.LF);
        diff = streamsEqual(input, convertingStream);
      }
      finally {
        // The caller's stream is closed here whether or not the comparison throws.
        in.close();
      }
      return diff;
    }
    finally {
      f1Stream.close();
    }
  }

  /**
   * Compares one byte at a time until both streams end together. If one ends first, read returns
   * -1 on that side only, for example -1 against 10, so the streams are reported unequal.
   */
  static boolean streamsEqual(final InputStream in1, final InputStream in2) throws IOException {
    while (true) {
      final int b1 = in1.read();
      final int b2 = in2.read();
      if (b1 < 0 && b2 < 0) {
        return true;
      }
      if (b1 != b2) {
        return false;
      }
    }
  }

  private AttributesSnapshot(@NotNull final Repository repository, @Nullable final AttributeStore attributes, @Nullable final byte[] digest, @NotNull final PathEncoder pathDecoder, @NotNull final RepoPolicy context)
  {
    this.repository = repository;
    this.attributes = attributes;
    this.digest = digest;
    this.pathDecoder = pathDecoder;
    this.context = context;
  }

  public boolean isUpToDate()
  {
    // The digest is null only for working-tree snapshots.
    if (this.digest == null) {
      return false;
    }
    final DigestSink sink = new DigestSink();
    feedIndexContents(this.repository, this.pathDecoder, sink);
    // Equal digests mean the attributes bytes, fed in index walk order, are unchanged; paths are
    // not hashed.
    return Arrays.equals(this.digest, sink.digest());
  }

  public Collection<File> listChangedFiles() throws GitException
  {
    final AttributeStoreBuilder builder = new AttributeStoreBuilder(this.repository);
    // Rebuilds the store from the current index, which collectChanges compares against this
    // snapshot's store as the previous state.
    feedIndexContents(this.repository, this.pathDecoder, builder);
    final AttributeStore store = builder.getStore();

    final Collection<File> paths = new ArrayList<File>();
    collectChanges(this.repository, store, this.attributes, this.pathDecoder, this.context, new WorkingTreeWriter(paths));
    return paths;
  }

  private static void feedIndexContents(@NotNull final Repository repository, @NotNull final PathEncoder pathDecoder, @NotNull final ContentAcceptor acceptor)
  {
    try {
      try {
        final TreeWalk walk = new TreeWalk(repository);
        final DirCache cache = new DirCache(repository.getIndexFile(), repository.getFS());
        cache.read();
        walk.addTree(new DirCacheIterator(cache));
        // Limits the walk to paths ending in .gitattributes.
        walk.setFilter(PathSuffixFilter.create(".gitattributes"));
        walk.setRecursive(true);

        Constants.newMessageDigest().reset();

        final File root = repository.getWorkTree();

        while (walk.next()) {
          final String path = pathDecoder.decode(walk.getRawPath());
          final File file = new File(root, path);
          final byte[] bytes;
          // The working-tree copy takes precedence over the indexed blob whenever the file exists
          // on disk.
          if (file.exists()) {
            bytes = IO.readFully(file);
          } else {
            bytes = GitUtils.getBlobBytes(repository, CommitHash.fromNullableId(walk.getObjectId(0)));
          }

          // The path is normalized here because AttributeStore.getAttributes normalizes its
          // lookups the same way.
          acceptor.accept(PathUtils3.normalize(path), bytes);
        }
      }
      catch (IOException e) {
        throw GitException.wrap(e);
      }
    } catch (Throwable t) {
      // Rethrows the GitException, or any other throwable, without the method declaring it.
      throw sneakyThrow(t);
    }
  }

  private static CommitHash collectChanges(@NotNull final Repository repository, @NotNull final AttributeStore store, @Nullable final AttributeStore previous, @NotNull final PathEncoder pathDecoder, @NotNull final RepoPolicy policy, @NotNull final EntryUpdater updater)
  {
    try {
      try {
        final CommitHash head = resolveHeadTree(repository);

        final TreeWalk walk = new TreeWalk(repository);
        final DirCache cache = new DirCache(repository.getIndexFile(), repository.getFS());
        cache.read();
        walk.addTree(new DirCacheIterator(cache));
        walk.setRecursive(true);

        final WorkingTreeOptions2 options = (WorkingTreeOptions2)repository.getConfig().get(WorkingTreeOptions2.PARSER);

        while (walk.next()) {
          final String path = pathDecoder.decode(walk.getRawPath());
          // Tree entries carry no content to update.
          if (walk.getFileMode(0).equals(FileMode.TREE)) {
            continue;
          }

          // Skip index entries that are not merged (conflicts)
          final DirCacheIterator tree = walk.getTree(DirCacheIterator.class);
          if (tree != null && !tree.getDirCacheEntry().isMerged()) {
            continue;
          }

          final ObjectId oid = walk.getObjectId(0);

          final EolAttributeReader attributes = store.getAttributes(path);
          // With no previous store, every merged non-tree entry goes to the updater.
          if (previous != null) {
            // Skip entries whose text and eol attributes did not change
            final EolAttributeReader reader = previous.getAttributes(path);
            if (CompareUtils.areEqual(reader.getTextMode(), attributes.getTextMode()) &&
                CompareUtils.areEqual(reader.getEolMode(), attributes.getEolMode())) {
              continue;
            }
          }

          // A null object id is passed on through fromNullableId instead of the entry being
          // skipped.
          updater.update(path, walk.getFileMode(0), CommitHash.fromNullableId(oid), repository, options, policy, attributes);
        }

        return head;
      }
      catch (IOException e) {
        throw GitException.wrap(e);
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @NotNull
  private static CommitHash resolveHeadTree(final Repository repository) {
    try {
      final CommitHash head;
      try {
        final ObjectId id = repository.resolve("HEAD");
        // An unresolvable HEAD, as in a repository with no commits, is reported as a GitException.
        if (id == null) {
          throw new GitException("Repository has no HEAD.");
        }

        final RevWalk rev = new RevWalk(repository);
        try {
          // Reduces the HEAD commit to the id of its root tree.
          head = CommitHash.fromNullableId(GitUtils.parseCommit(rev, id).getTree().getId());
        }
        finally {
          // Releases the RevWalk even if parsing the commit fails.
          rev.dispose();
        }
      }
      catch (IOException e) {
        throw GitException.wrap(e);
      }

      return head;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Rethrows any throwable, checked or not, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // The RuntimeException return type lets callers write "throw sneakyThrow(t)" so the compiler
    // sees that control ends there.
    throw (T)thrown;
  }
}
