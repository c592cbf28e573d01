/*
 * Keeps one static, most-recent-first list of shells shared by every handler, and on each display
 * Activate event raises the first live shell from it. A live shell is unminimized and
 * force-activated with doit cleared, and disposed shells met on the way are dropped. Only when no
 * live shell remains and the display has no shells does the subclass hook run, with doit left
 * true. install must be called for any of this to happen.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Handles dock icon clicks by bringing the most recent open shell to front.
 */
public abstract class DockIconHandler implements Listener {
   
   private static final Logger2 log = LoggerFactory.getLogger("dock.listener");
   
   /**
    * Shells that should be activated first when dock icon is clicked.
    */
   private static final List recentShells = new ArrayList();
   
   @NotNull
   private final Display display;
   
   public static void bringToFront(@NotNull Shell shell) {
      // Removing first keeps each shell in the list at most once: with [A, B], bringToFront(B)
      // gives [B, A].
      recentShells.remove(shell);
      recentShells.add(0, shell);
   }
   
   public static void forgetShell(@NotNull Shell shell) {
      recentShells.remove(shell);
   }
   
   protected DockIconHandler(@NotNull Display display) {
      this.display = display;
   }
   
   @Override
   public void handleEvent(Event e) {
      log.info("Dock icon clicked");
      for (Iterator i = recentShells.iterator(); i.hasNext();) {
         Shell shell = (Shell) i.next();
         if (shell.isDisposed()) {
            i.remove();
            log.error("Shell is already disposed", new Throwable());
         } else {
            shell.setMinimized(false);
            shell.forceActive();
            e.doit = false;
            return;
         }
      }
      if (display.getShells().length > 0) {
         e.doit = false;
      } else {
         onDockIconClick();
         e.doit = true;
      }
   }
   
   protected abstract void onDockIconClick();
   
   public void install() {
      display.addListener(SWT.Activate, this);
   }
}
