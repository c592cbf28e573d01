package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CommitLocation implements NodeKey {
   private final TextSource2 commit;

   public static NodeKey of(@NotNull TextSource2 commit) {
      if (commit == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         return new CommitLocation(commit);
      }
   }

   CommitLocation(@NotNull TextSource2 commit) {
      if (commit == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.commit = commit;
      }
   }

   @Override
   public String getName() {
      return ShortSha.shortenSource(this.commit);
   }

   @Override
   public String getUri() {
      return "commit://" + this.commit.getValue();
   }

   @Override
   public final String toString() {
      // Because toString returns the URI, printed keys show the full commit value rather than the
      // short name.
      return this.getUri();
   }

   @Override
   public final int hashCode() {
      return this.commit.hashCode();
   }

   @Override
   public final boolean equals(Object obj) {
      // The check requires an exact class match rather than instanceof, so an instance of a
      // subclass never equals a CommitLocation; equals and hashCode are final, so subclasses
      // cannot change this.
      if (obj != null && obj.getClass() == this.getClass()) {
         CommitLocation other = (CommitLocation)obj;
         return Objects.equals(this.commit, other.commit);
      } else {
         return false;
      }
   }
}
