/*
 * Holds one change: its id, the commit target it came from, an optional ref path, the manifest
 * file, and optional parent ids and flags. The constructor also serializes the manifest once to
 * store its digest. equals and hashCode use every field except that digest, and a null ref,
 * parents or flags matches only null.
 */
package norterex;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeEntry {
  private final CommitTarget source;
  private final ChangeId changeId;
  private final UnixPath ref;
  private final ManifestFile file;
  private final String digest;
  private final Set<ChangeId> parents;
  private final Set<String> flags;

  ChangeEntry(
      @NotNull final ChangeId changeId,
      @NotNull final CommitTarget source,
      @Nullable final UnixPath ref,
      @NotNull final ManifestFile file,
      @Nullable final Set<ChangeId> parents,
      @Nullable final Set<String> flags) {
    this.changeId = changeId;
    this.source = source;
    this.ref = ref;
    this.file = file;
    this.parents = parents;
    this.flags = flags;
    // Runs ManifestFile.write into memory during construction, so a serialization failure surfaces
    // here as RegistrationException.
    this.digest = ManifestFile.computeDigest(file);
  }

  public String toString() {
    return this.source + ":" + this.ref + ":" + this.file;
  }

  public int hashCode() {
    // Fields combine by XOR; a null ref, parents or flags adds 0 to the hash.
    int hash = this.source.hashCode() ^ this.changeId.hashCode();
    hash ^= this.ref != null ? this.ref.hashCode() : 0;
    hash ^= this.file.hashCode();
    hash ^= this.parents != null ? this.parents.hashCode() : 0;
    hash ^= this.flags != null ? this.flags.hashCode() : 0;
    return hash;
  }

  public boolean equals(final Object other) {
    if (other != null && other.getClass() == this.getClass()) {
      ChangeEntry entry = (ChangeEntry)other;
      return Objects.equals(this.changeId, entry.changeId)
          && Objects.equals(this.source, entry.source)
          && Objects.equals(this.ref, entry.ref)
          && Objects.equals(this.file, entry.file)
          && Objects.equals(this.parents, entry.parents)
          && Objects.equals(this.flags, entry.flags);
    } else {
      return false;
    }
  }

  @NotNull
  public ChangeId getChangeId() {
    ChangeId result = this.changeId;
    return result;
  }

  @NotNull
  public CommitTarget getSource() {
    CommitTarget result = this.source;
    return result;
  }

  @Nullable
  public UnixPath getRef() {
    return this.ref;
  }

  @NotNull
  public ManifestFile getFile() {
    ManifestFile result = this.file;
    return result;
  }

  @Nullable
  public Set<ChangeId> getParents() {
    // Returns a read-only view of the set passed to the constructor, not a copy, so later changes
    // the caller makes to that set still show through.
    return this.parents != null ? Collections.unmodifiableSet(this.parents) : null;
  }

  @Nullable
  public Set<String> getFlags() {
    return this.flags != null ? Collections.unmodifiableSet(this.flags) : null;
  }
}
