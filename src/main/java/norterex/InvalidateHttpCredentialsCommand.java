/*
 * Handles invalidate-http-credentials by reading a single remote id line, telling the
 * CredentialProvider to invalidate credentials for it and answering ok.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class InvalidateHttpCredentialsCommand implements SocketCommand {
   private final CredentialProvider credentialsStore;

   public InvalidateHttpCredentialsCommand(@NotNull CredentialProvider credentialsStore) {
      if(credentialsStore == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         this.credentialsStore = credentialsStore;
      }
   }

   @Override
   @NotNull
   public String getName() {
      String name = "invalidate-http-credentials";
      if(name == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return name;
      }
   }

   @Override
   @NotNull
   public List execute(SocketChannel channel, InputStream in) throws IOException {
      // The line passes through trimToNull before use, so invalidate may receive null here.
      String remoteId = TextUtils.trimToNull(SocketProtocol.readLine(in));
      // Unlike the erase mode of GetCredentialsCommand, no request id is read from the stream; -1
      // is passed in its place.
      this.credentialsStore.invalidate(-1L, remoteId);
      // The reply is ok whenever invalidate returns; an exception from it propagates instead.
      List credentials = Collections.singletonList("ok");
      if(credentials == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return credentials;
      }
   }
}
