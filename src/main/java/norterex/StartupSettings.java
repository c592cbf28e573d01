/*
 * Holds three startup preferences, each true by default, and persists them as booleans through a
 * ValueWriter and ValueReader. It also acts as a BooleanSetting whose value is the log-window
 * preference, so setValue and setPreferLogWindow change the same field.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class StartupSettings implements Persistable, BooleanSetting {
   private boolean reopenLastRepositories = true;
   private boolean showWelcomeDialog = true;
   private boolean preferLogWindow = true;

   public boolean isPreferLogWindow() {
      return this.preferLogWindow;
   }

   public void setPreferLogWindow(boolean preferLogWindow) {
      this.preferLogWindow = preferLogWindow;
   }

   /**
    * As a boolean setting this is the log-window preference, which the update check reports.
    */
   @Override
   public boolean getValue() {
      return this.preferLogWindow;
   }

   @Override
   public void setValue(boolean value) {
      this.preferLogWindow = value;
   }

   public boolean isReopenLastRepositories() {
      return this.reopenLastRepositories;
   }

   public void setReopenLastRepositories(boolean reopenLastRepositories) {
      this.reopenLastRepositories = reopenLastRepositories;
   }

   public boolean isShowWelcomeDialog() {
      return this.showWelcomeDialog;
   }

   public void setShowWelcomeDialog(boolean showWelcomeDialog) {
      this.showWelcomeDialog = showWelcomeDialog;
   }

   public void writeTo(@NotNull ValueWriter writer) {
      if (writer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
         } else {
            // The stored key reopenLastUsedRepositories differs from the field name, and readFrom
            // must use the same key.
            writer.putBoolean("reopenLastUsedRepositories", this.reopenLastRepositories);
            writer.putBoolean("showWelcomeDialog", this.showWelcomeDialog);
            writer.putBoolean("preferLogWindow", this.preferLogWindow);
         }
      }

   public void readFrom(@NotNull ValueReader reader) throws DataException {
      if (reader == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // A missing key keeps the current value, which is true on a new instance.
         this.reopenLastRepositories = reader.getBoolean("reopenLastUsedRepositories", this.reopenLastRepositories);
         this.showWelcomeDialog = reader.getBoolean("showWelcomeDialog", this.showWelcomeDialog);
         // A stored value is required to keep preferring the log window.
         this.preferLogWindow = reader.getBoolean("preferLogWindow", false);
      }
   }
}
