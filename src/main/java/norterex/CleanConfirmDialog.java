/*
 * Confirmation list for cleaning, showing each path git would delete with an icon: paths ending in
 * a slash get the directory icon, others the file icon. It keeps the prompt that created it.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class CleanConfirmDialog extends ItemSelectionDialog {
   final CleanConfirmPrompt prompt;

   CleanConfirmDialog(CleanConfirmPrompt prompt, List files, String title, String message, String description, String buttonLabel, DialogParent parent) {
      super(files, title, message, description, buttonLabel, parent);
      this.prompt = prompt;
   }

   @Override
   protected Drawable findRepository(@NotNull String path) {
      if (path == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // directories are reported with a trailing slash
         return path.endsWith("/") ? FileStatus3.NORMAL.getIcon(false, false) : LockStateIcon.FILE.getIcon();
      }
   }
}
