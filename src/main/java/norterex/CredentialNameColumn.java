/*
 * Text column for the credentials table that shows each row, a VcsItem, as its VCS name and its
 * name joined by a colon.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CredentialNameColumn extends TextOrderedColumn {
   final AuthenticationPreferencesPage owner;

   CredentialNameColumn(AuthenticationPreferencesPage owner, String text) {
      super(text);
      this.owner = owner;
   }

   /**
    * For VCS name "Git" and name "origin", the result is "Git: origin".
    */
   public String formatItem(@NotNull VcsItem item) {
      if (item == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         return item.getVcsName() + ": " + item.getName();
      }
   }

   /**
    * Any row that is not a VcsItem makes the cast throw ClassCastException.
    */
   @Override
   public String computeText(@NotNull Object o) {
      if (o == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         return this.formatItem((VcsItem)o);
      }
   }
}
