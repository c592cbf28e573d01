/*
 * Loads the LFS lock cache of a repository from two JSON files under the git directory, one for
 * the remote lock list and one for locally recorded locks, and answers lookups by path. load reads
 * the remote file first, then lets a local entry replace the remote one only when both have the
 * same lock id; local entries with no matching remote lock are dropped. A repository without a git
 * directory gets a shared empty cache.
 */
package norterex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Map of File Locks
 */
public class LfsLockCache {

  /**
   * Shared result whenever no git directory exists; backed by an immutable empty map.
   */
  private static final LfsLockCache EMPTY = new LfsLockCache(Collections.emptyMap());

  /**
   * Parses locked_at timestamps that end with a zone offset (pattern letter X).
   */
  private static final DateFormat DATE_FORMAT = DateFormats.wrapFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX"));

  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.status");

  @Nullable
  public static File getLocalLocksDir(@NotNull GitRepositoryHandle repo) {
    if (!repo.hasGitDir()) {
      return null;
    }
    File gitDir = repo.getGitDir();
    return new File(gitDir, "norterex/lfs-locks-local");
  }

  @Nullable
  public static File getRemoteLocksDir(@NotNull GitRepositoryHandle repo) {
    if (!repo.hasGitDir()) {
      return null;
    }
    File gitDir = repo.getGitDir();
    return new File(gitDir, "norterex/lfs-locks-remote");
  }

  /**
   * Throws only when a cache file exists but cannot be read or is not valid JSON.
   */
  public static LfsLockCache load(GitRepositoryHandle repo) throws NorteRexException {
    if (!repo.hasGitDir()) {
      return EMPTY;
    }

    File localDir = getLocalLocksDir(repo);
    File remoteDir = getRemoteLocksDir(repo);
    if (localDir == null || remoteDir == null) {
      return EMPTY;
    }
    Map<UnixPath, LfsLock> locks = new HashMap<>();
    locks.putAll(readLocks(remoteDir, false));
    Map<UnixPath, LfsLock> local = readLocks(localDir, true);
    // Example: remote has id A at path p and local has id A at p, so the local copy (local=true)
    // replaces it; if local has id B at p, or p is absent from the remote file, the local entry is
    // ignored.
    for (UnixPath path : local.keySet()) {
      LfsLock lock = local.get(path);
      LfsLock remote = locks.get(path);
      if (remote != null && Objects.equals(remote.getId(), lock.getId())) {
        locks.put(path, lock);
      }
    }
    return new LfsLockCache(locks);
  }

  /**
   * Reads a JSON array of lock objects keyed by path, and a later entry for the same path wins. A
   * non-regular or empty file gives an empty immutable map, and a non-array top level gives an
   * empty mutable map. Read or syntax errors become NorteRexException. Entries that are not
   * objects, lack a field or have an unparsable date are logged and skipped.
   */
  public static Map<UnixPath, LfsLock> readLocks(File file, boolean local) throws NorteRexException {
    // A missing path, a directory or a zero-length file all mean no locks, and the parser is never
    // run.
    if (!file.isFile() || file.length() == 0L) {
      return Collections.emptyMap();
    }

    Map<UnixPath, LfsLock> locks = new HashMap<>();
    JSONArray array;
    try {
      JSONParser parser = new JSONParser();
      Object json;
      try (InputStreamReader input = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
        json = parser.parse(input);
      }
      array = json instanceof JSONArray ? (JSONArray) json : null;
      if (array == null) {
        LOG.debug("Unexpected JSON type '" + json.getClass() + "' for LFS locks-cache");
        return locks;
      }
    } catch (IOException | ParseException e) {
      throw new NorteRexException(e);
    }

    for (Object obj : array) {
      if (!(obj instanceof JSONObject)) {
        LOG.debug("Unexpected JSON type '" + obj.getClass() + "' for LFS locks-cache entry");
        continue;
      }
      JSONObject json = (JSONObject) obj;
      try {
        // requireJsonValue may throw IOException without declaring it
        if (false) {
          throw (IOException) null;
        }
        String id = JsonRestClient.requireJsonValue(json, "id", String.class);
        String simplePath = JsonRestClient.requireJsonValue(json, "path", String.class);
        UnixPath path = UnixPath.fromString(simplePath);
        String ownerName = JsonRestClient.requireJsonValue(json, "owner/name", String.class);
        // Failures here are java.text.ParseException, a different type from the JSON
        // ParseException caught above.
        Date lockedAt = DATE_FORMAT.parse(JsonRestClient.requireJsonValue(json, "locked_at", String.class));
        locks.put(path, new LfsLock(id, path, ownerName, lockedAt, local));
      } catch (IOException | java.text.ParseException e) {
        // One bad entry is skipped rather than failing the whole file; the other entries are still
        // kept.
        LOG.debug(e.getMessage());
      }
    }
    return locks;
  }

  /**
   * Keyed by lock path; getLock returns null for a path with no known lock.
   */
  private final Map<UnixPath, LfsLock> locks;

  private LfsLockCache(Map<UnixPath, LfsLock> locks) {
    this.locks = locks;
  }

  @Nullable
  public LfsLock getLock(@NotNull UnixPath path) {
    return locks.get(path);
  }

}
