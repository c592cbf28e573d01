/*
 * Handles the socket command named exit by shutting the application down and answering with a
 * single ok line. When a FrameContext has been supplied through setApp, the exit request goes to
 * its frame manager on the UI thread. Otherwise the JVM ends at once.
 */
package norterex;

import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ExitCommand implements SocketCommand {
   private FrameContext app;

   @Override
   @NotNull
   public String getName() {
      String name = "exit";
      if(name == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return name;
      }
   }

   @Override
   @NotNull
   public List execute(SocketChannel channel, InputStream in) {
      // Without an app, System.exit(0) never returns normally, so the ok reply below is only
      // produced on the app path.
      if(this.app != null) {
         UiThread.syncExec(new Runnable() {
            public void run() {
               ExitCommand.this.app.getFrameManager().requestExit();
            }
         });
      } else {
         System.exit(0);
      }

      List credentials = Collections.singletonList("ok");
      if(credentials == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return credentials;
      }
   }

   /**
    * Rejects null. Call this before execute so that exit goes through the frame manager instead of
    * System.exit.
    */
   public void setApp(@NotNull FrameContext app) {
      if(app == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         this.app = app;
      }
   }
}
