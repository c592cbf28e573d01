package norterex;

import org.jetbrains.annotations.NotNull;

public interface KeyedSource extends Changeset {
   @NotNull
   GitRepoSnapshot getSource();

   /**
    * By default the key of a keyed changeset is its source.
    */
   @NotNull
   default RepositoryRoot getRoot() {
      GitRepoSnapshot source = this.getSource();
      return source;
   }
}
