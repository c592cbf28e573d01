/*
 * Translates symlinks between Git, where the blob holds the bare target, and Subversion, where the
 * content is "link " plus the target and svn:special marks the file. setFlag and setEolProperty
 * record svn:special values by path in symlinkValues, and excludeFromEol adds values read from the
 * Subversion repository for blobs that look like links. refreshEolState later applies the recorded
 * values to the direct children of a prefix, rewriting blobs and statuses, and removes each
 * applied entry.
 */
package norterex;

import lombok.SneakyThrows;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.ObjectLoader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Handler for svn:special (symlinks) in git-svn operation.
 */
public class SvnSymlinkHandler extends NoOpWalkHandler {
  private static final Map specialProperties = Collections.singletonMap("svn:special",
    SVNPropertyValue.create("*"));

  private final GitSvnRepository repository;
  private final SvnRemote svnProvider;
  private final long revision;
  private final BranchBinding pathResolver;
  private final long baseRevision;
  /**
   * Maps a full path to its recorded svn:special value; a stored null value counts as no symlink
   * in both getProperties and refreshEolState.
   */
  private final Map symlinkValues;

  public SvnSymlinkHandler(GitSvnRepository repository, SvnRemote svnProvider, long revision,
                           BranchBinding pathResolver, long baseRevision) {
    this.repository = repository;
    this.svnProvider = svnProvider;
    this.revision = revision;
    this.pathResolver = pathResolver;
    this.baseRevision = baseRevision;
    symlinkValues = new HashMap();
  }

  @Override
  public boolean isEolProperty(String name) {
    return "svn:special".equals(name);
  }

  @Override
  public void refreshEolState(Element element, String prefix) {
    // The explicit iterator lets matched keys be removed during the loop without a
    // ConcurrentModificationException.
    final Iterator iterator = symlinkValues.keySet().iterator();
    while (iterator.hasNext()) {
      final String path = (String)iterator.next();
      if (PathUtils3.isAncestor(path, prefix, true)) {
        final String suffix = PathUtils3.tryRelativize(prefix, path);
        // Only keys whose suffix under prefix is one non-empty segment with no slash are handled
        // now; deeper keys stay in the map.
        if (suffix != null && suffix.length() != 0 && !suffix.contains("/")) {
          Diagnostics.getLogger().debug("Processing symlink or former symlink \"" + path + "\"");

          element.setPath(suffix);
          final GitTreeEntry entry = element.getEntry();
          // Expanded entries are skipped, but their key is still removed below.
          if (!entry.isExpanded()) {
            if (entry.getStatus().isNotTree()) {
              SVNPropertyValue svnPropertyValue = (SVNPropertyValue)symlinkValues.get(path);
              Diagnostics.getLogger().debug("New svn:special value of \"" + path + "\" is \"" + SVNPropertyValue.getPropertyAsString(svnPropertyValue) + "\"");
  
              final CommitHash target = readLinkTarget(entry.getCommit());
              final boolean wasSymlink = (entry.getStatus() == EntryType.SYMLINK);
              // A symlink needs both a recorded value and blob content starting with "link ".
              // Example: value "*" with content "link x" on a FILE gives a SYMLINK whose blob is
              // "x"; a former SYMLINK without a value becomes a FILE with its blob left as it is.
              final boolean isSymlink = (svnPropertyValue != null && target != null);
              if (wasSymlink && isSymlink) {
                // symlink changed
                entry.setCommit(target);
              }
              else if (wasSymlink && !isSymlink) {
                // symlink to file
                entry.setStatus(EntryType.FILE);
              }
              else if (isSymlink) {
                // file to symlink
                entry.setStatus(EntryType.SYMLINK);
                entry.setCommit(target);
              }
            }
          }
          // Each handled key is consumed once, whether or not the entry changed.
          iterator.remove();
        }
      }
    }
  }

  @Override
  public Map getProperties(Element element, String prefix) {
    // Both an existing symlink and a pending non-null value report svn:special "*".
    if (element.getEntry().getStatus() == EntryType.SYMLINK || symlinkValues.get(prefix) != null)
      return specialProperties;
    return GitTreeEntry.EMPTY_CHILDREN;
  }

  @Override
  public PropertiesProvider getPropertiesProvider(Element element, String prefix) {
    return null;
  }

  @Override
  public void setFlag(Element element, String prefix, boolean staged) {
    element.open();
    // Advances through the opened children until an expanded entry ends the loop; each SYMLINK
    // gets a blob of "link " plus its target and a "*" value under its full path.
    for (;;) {
      element.advance();
      GitTreeEntry node = element.getEntry();
      if (node.isExpanded())
        break;
      if (node.getStatus() == EntryType.SYMLINK) {
        node.setCommit(resolveLinkTarget(node.getCommit()));
        symlinkValues.put(PathUtils3.joinPaths(prefix, node.getName()), SVNPropertyValue.create("*"));
      }
    }
  }

  @Override
  public void setEolProperty(Element element, String prefix, String property, SVNPropertyValue value) {
    symlinkValues.put(prefix, value);
  }

  @Override
  @SneakyThrows
  public void excludeFromEol(Element element, String prefix) {
    final GitTreeEntry entry = element.getEntry();
    if (entry.getStatus() == EntryType.SYMLINK)
      // already a symlink
      return;

    if (!entry.getStatus().isNotTree())
      // not blobs
      return;

    CommitHash hash = entry.getCommit();
    try {
      final ObjectLoader objectLoader = repository.getRepository().open(hash.getObjectId());
      // Blobs over 1024 bytes are treated as not special, and the size test runs before getBytes
      // loads the content.
      if (objectLoader.getSize() > 1024 || !startsWith(objectLoader.getBytes(), "link "))
        // not special
        return;
    }
    catch (MissingObjectException e) {
      throw GitException.wrap(e);
    }
    catch (IOException e) {
      throw GitException.wrap(e);
    }

    // the blob is not a symlink in git, but its content starts with "link "; take svn:special from the repository

    final SVNRepository repo = svnProvider.getRepositoryUnchecked();
    try {
      final SVNProperties properties = new SVNProperties();
      // Reads the properties of the path joined from pathResolver.getLocal() and prefix at this
      // handler's revision, then records svn:special only when it is present.
      repo.getFile(PathUtils3.joinPaths(pathResolver.getLocal(), prefix), revision, properties, null);
      final SVNPropertyValue eolValue = properties.getSVNPropertyValue("svn:special");
      if (eolValue != null)
        symlinkValues.put(prefix, eolValue);
    }
    catch (SVNException e) {
      // A path missing in Subversion at that revision records nothing; other errors are rethrown.
      if (e.getErrorMessage().getErrorCode() != SVNErrorCode.FS_NOT_FOUND)
        throw GitException.wrap(e);
    }
    finally {
      // The session is closed after each lookup, including when it fails.
      repo.closeSession();
    }
  }

  @Nullable
  private CommitHash readLinkTarget(CommitHash hash) {
    final byte[] bytes = repository.readBlob(hash);
    if (!startsWith(bytes, "link "))
      return null;
    // Example: content "link foo" yields a new blob "foo"; content without the prefix yields null.
    return repository.writeBlob(skipBytes("link ".length(), bytes));
  }

  @NotNull
  private CommitHash resolveLinkTarget(CommitHash hash) {
    final byte[] bytes = repository.readBlob(hash);
    final byte[] combined = concat("link ", bytes);
    return repository.writeBlob(combined);
  }

  private static boolean startsWith(@NotNull byte[] data, @NotNull String pattern) {
    // Compares each pattern char with the byte's numeric value, which works for an ASCII pattern
    // such as "link ".
    if (data.length < pattern.length())
      return false;

    for (int i = 0; i < pattern.length(); i++)
      if (pattern.charAt(i) != data[i])
        return false;

    return true;
  }

  @SneakyThrows
  private static byte[] concat(@NotNull String a, @NotNull byte[] b) {
    final ByteArrayOutputStream os = new ByteArrayOutputStream();
    try {
      os.write(a.getBytes());
      os.write(b);
      return os.toByteArray();
    }
    catch (IOException e) {
      // should never happen
      throw GitException.wrap(e);
    }
    finally {
      FileUtils3.closeQuietly(os);
    }
  }

  /**
   * Skip n bytes starting with 0
   *
   * @param n skip this number of bytes
   * @param bytes array
   * @return new array
   */
  private static byte[] skipBytes(int n, @NotNull byte[] bytes) {
    // Example: n = 5 on an 8-byte array returns its last 3 bytes.
    Diagnostics.assertTrue(bytes.length >= n);
    final byte[] result = new byte[bytes.length - n];
    System.arraycopy(bytes, n, result, 0, result.length);
    return result;
  }
}
