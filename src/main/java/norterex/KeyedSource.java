package norterex;

import org.jetbrains.annotations.NotNull;

public interface KeyedSource extends Changeset {
   @NotNull
   Repository2 getSource();

   /**
    * By default the key of a keyed changeset is its source.
    */
   @NotNull
   default RepositoryRoot getRoot() {
      Repository2 source = this.getSource();
      return source;
   }
}
