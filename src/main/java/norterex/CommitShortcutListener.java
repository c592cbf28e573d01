/*
 * Key listener on the commit editor: a key matching the configured accelerator while the editor
 * reports no message makes the dialog load HEAD's message.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class CommitShortcutListener implements Listener {

   private final Accelerator keyFilter;
   final CommitDialog2 dialog;

   CommitShortcutListener(CommitDialog2 dialog) {
      this.dialog = dialog;
      this.keyFilter = Accelerator.of(0, 16777217);
   }

   @Override
   public void handleEvent(Event e) {
      if(this.keyFilter.matches(e) && dialog.messageEditor.getMessage() == null) {
         dialog.runCommitTask();
      }

   }
}
