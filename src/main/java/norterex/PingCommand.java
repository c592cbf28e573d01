/*
 * Answers the ping socket command with a single ok line. It reads nothing from the stream and
 * ignores the channel, so the reply is its only effect.
 */
package norterex;

import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PingCommand implements SocketCommand {
   @Override
   @NotNull
   public String getName() {
      String name = "ping";
      if(name == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return name;
      }
   }

   @Override
   @NotNull
   public List execute(SocketChannel channel, InputStream in) {
      // Collections.singletonList returns an immutable list, so callers must not add to the reply.
      List credentials = Collections.singletonList("ok");
      if(credentials == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return credentials;
      }
   }
}
