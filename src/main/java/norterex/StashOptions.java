/*
 * Options panel for automatic stashing with two checkboxes: auto-save on failing commands and
 * include untracked files. createPanel must run first, because it creates the checkboxes that
 * addListener, loadSettings and saveSettings use. loadSettings copies AutoStashSettings into the
 * checkboxes and saveSettings writes their checked states back.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class StashOptions {
   private CheckboxField autoSaveOption;
   private CheckboxField includeUntrackedOption;

   public String getTitle() {
      return "Stash";
   }

   @NotNull
   public GridLayoutHelper createPanel(@NotNull Composite parent) {
      if(parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.autoSaveOption = new CheckboxField("Automatically save stash on common commands, if they fail due to local changes", parent);
         this.includeUntrackedOption = new CheckboxField("Include untracked files", parent);
         // Lays out two fixed rows in order, auto-save first and include-untracked second.
         GridLayoutHelper helper = new GridLayoutHelper(parent);
         helper.addColumnGrow();
         int index = helper.addRowFixed();
         helper.placeEntry(this.autoSaveOption, index, 0);
         helper.addColumnFixed();
         index = helper.addRowFixed();
         helper.placeEntry(this.includeUntrackedOption, index, 0);
         if(helper == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return helper;
         }
      }
   }

   /**
    * Calling this before createPanel fails, because both checkbox fields are still null.
    */
   public void addListener(MnemonicAssigner listener) {
      this.autoSaveOption.applyStyle(listener);
      this.includeUntrackedOption.applyStyle(listener);
   }

   public void loadSettings(AutoStashSettings settings) {
      this.autoSaveOption.setChecked(settings.getStashAutomatically());
      this.includeUntrackedOption.setChecked(settings.getIncludeUntrackedFiles());
   }

   /**
    * Inverse of loadSettings: loading and then saving with no user change writes the same two
    * values back.
    */
   public void saveSettings(AutoStashSettings settings) {
      settings.setStashAutomatically(this.autoSaveOption.isChecked());
      settings.setIncludeUntrackedFiles(this.includeUntrackedOption.isChecked());
   }
}
