/*
 * Toolbar action that moves the selection in a ParentView to the previous or next change. The two
 * factories fix the direction (-1 or +1), the icon and the tooltip. Whether the action is enabled
 * follows the view's editability, and it is re-checked on every change the view reports. When no
 * further change exists in that direction, the view shows a hint and the display beeps.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

class ChangeNavigationAction extends UiAction {
   private final ParentView changes;
   private final int direction;

   public static UiAction previous(@NotNull ParentView changes) {
      if (changes == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         return new ChangeNavigationAction(changes, -1, CompareIcons.getPreviousIcon(), "Go to previous change.");
      }
   }

   public static UiAction next(@NotNull ParentView changes) {
      if (changes == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         return new ChangeNavigationAction(changes, 1, CompareIcons.getNextIcon(), "Go to next change.");
      }
   }

   private ChangeNavigationAction(@NotNull ParentView changes, int direction, @NotNull Image icon, @NotNull String text) {
      if (changes == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (icon == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (text == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else {
         // The direction is passed straight to findNextBoundary and showHint, so only -1 and +1
         // are allowed.
         Assertions.check(Math.abs(direction) == 1);
         this.changes = changes;
         this.direction = direction;
         this.setIcon(icon);
         this.setToolTip(text);
         // The listener keeps the enabled state current as the view changes. The call after it
         // sets the state once, before any change has fired.
         changes.addChangeListener((view) -> {
            this.refreshEnabled();
         });
         this.refreshEnabled();
      }
   }

   @Override
   protected final boolean canEnable() {
      return this.changes.isEditable();
   }

   @Override
   protected final void executeAction() {
      // A false result means there is no boundary left in that direction, for example at the last
      // change when going forward.
      if (!this.changes.findNextBoundary(this.direction)) {
         this.changes.showHint(this.direction, "No more changes.");
         UiThread.beep();
      }

   }
}
