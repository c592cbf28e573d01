/*
 * Serves blob sizes and contents to JGit's rename detector during content detection. Ids listed in
 * sizes are missing blobs read from the object database; any other id must be the hash of a
 * working-tree file in workingFiles, which is wrapped once in a CachedObjectLoader and reused. An
 * id found in neither place raises RegistrationException.
 */
package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.diff.ContentSource;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.jetbrains.annotations.Nullable;

class StatusContentSource extends ContentSource {

  private Map<ObjectId, CachedObjectLoader> sources = new HashMap<>();

  final Map<ObjectId, Long> sizes;
  final ObjectReader reader;
  final Map<ObjectId, BlobSource> workingFiles;
  final BlobIdComputer hasher;
  final StatusCacheHolder owner;

  StatusContentSource(StatusCacheHolder holder, Map<ObjectId, Long> sizes, ObjectReader reader, Map<ObjectId, BlobSource> workingFiles, BlobIdComputer hasher) {
    this.owner = holder;
    this.sizes = sizes;
    this.reader = reader;
    this.workingFiles = workingFiles;
    this.hasher = hasher;
  }

  @Override
  public long size(String path, ObjectId id) {
    Long size = sizes.get(id);
    if (size != null) {
      return size.intValue();
    }
    CachedObjectLoader cached = getSource(id);
    if (cached != null) {
      return cached.getSize();
    }
    throw new RegistrationException();
  }

  @Override
  public ObjectLoader open(String path, ObjectId id) throws IOException {
    if (sizes.containsKey(id)) {
      return reader.open(id);
    }
    CachedObjectLoader cached = getSource(id);
    if (cached != null) {
      return cached;
    }
    throw new RegistrationException();
  }

  @Nullable
  private CachedObjectLoader getSource(ObjectId id) {
    // Null results are stored too, so an unknown id is looked up in workingFiles only once.
    CachedObjectLoader cached = sources.get(id);
    if (cached == null) {
      BlobSource contentReader = workingFiles.get(id);
      cached = contentReader != null ? new CachedObjectLoader(contentReader, hasher) : null;
      sources.put(id, cached);
    }
    return cached;
  }

}
