package norterex;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A ref within a source. equals and hashCode always throw, so instances must not be put in
 * hash-based collections or compared.
 */
public class SourceRef implements KeyedSource {
   private final GitRepoSnapshot source;
   private final UnixPath ref;

   /**
    * Every element must be a KeyedSource or a ClassCastException is thrown; duplicate sources
    * collapse into one entry.
    */
   public static Set collectSources(Collection pChangesets) {
      Set sources = new HashSet();
      Iterator iterator = pChangesets.iterator();

      while (iterator.hasNext()) {
         KeyedSource changeset = (KeyedSource) iterator.next();
         sources.add(changeset.getSource());
      }

      return sources;
   }

   /**
    * Each key must be a GitRepoSnapshot or the cast fails; an empty collection gives an empty set.
    */
   public static Set collectKeys(Collection pChangesets) {
      Set keys = new HashSet();
      Iterator iterator = pChangesets.iterator();

      while (iterator.hasNext()) {
         Changeset changeset = (Changeset) iterator.next();
         keys.add((GitRepoSnapshot) changeset.getRoot());
      }

      return keys;
   }

   public SourceRef(GitRepoSnapshot pSource, UnixPath pRef) {
      this.source = pSource;
      this.ref = pRef;
   }

   /**
    * Equality is deliberately unsupported; any call throws.
    */
   public final boolean equals(Object pObject) {
      throw new RegistrationException();
   }

   public final int hashCode() {
      throw new RegistrationException();
   }

   public final String toString() {
      // Formats as "[source] ref".
      return "[" + this.source + "] " + this.ref;
   }

   @NotNull
   public GitRepoSnapshot getSource() {
      GitRepoSnapshot result = this.source;
      return result;
   }

   @NotNull
   public final String getName() {
      String name = this.ref.getName();
      return name;
   }

   @NotNull
   public final String getRelativePath() {
      String displayName = PathUtils2.toRelativeString(this.ref);
      return displayName;
   }

   @NotNull
   public final File getFile() {
      // The directory is chosen by the source for this ref, not stored here.
      return this.source.resolve(this.ref);
   }

   @NotNull
   public final UnixPath getRepoPath() {
      UnixPath result = this.ref;
      return result;
   }

   @NotNull
   public RepositoryRoot getRoot() {
      GitRepoSnapshot key = this.getSource();
      return key;
   }
}
