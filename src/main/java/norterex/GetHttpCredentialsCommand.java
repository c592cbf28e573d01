/*
 * Answers the get-http-credentials socket command with credentials from the CredentialProvider.
 * After the id, a flag line chooses the source. true is followed by a remote id and an optional
 * username, which go to requestCredentials; anything else is followed by a prompt text, which goes
 * to promptCredentials. The reply is cancelled when no pair comes back, and otherwise ok followed
 * by the two values.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GetHttpCredentialsCommand implements SocketCommand {
   private static final Logger2 log = LoggerFactory.getLogger("norterex.credentials");
   private final CredentialProvider credentialsStore;

   public GetHttpCredentialsCommand(@NotNull CredentialProvider credentialsStore) {
      if(credentialsStore == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         this.credentialsStore = credentialsStore;
      }
   }

   @Override
   @NotNull
   public String getName() {
      String name = "get-http-credentials";
      if(name == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return name;
      }
   }

   @Override
   @NotNull
   public List execute(SocketChannel channel, InputStream in) throws IOException {
      long id = SocketProtocol.readLong(in);

      BlockSplit credentials;
      // Only the exact line true selects the remote-id form. Any other text, or null, falls
      // through to the prompt form, which reads the next line as the prompt.
      if("true".equals(SocketProtocol.readLine(in))) {
         String remoteId = StringUtil.notNull(SocketProtocol.readLine(in));
         String username = TextUtils.trimToNull(SocketProtocol.readLine(in));
         // The username is logged only as set or unset.
         log.info("  params: id=" + id + ";remoteId=" + remoteId + ";username=" + (username != null?"<set>":"<unset>"));
         credentials = this.credentialsStore.requestCredentials(id, remoteId, username);
      } else {
         String prompt = StringUtil.notNull(SocketProtocol.readLine(in));
         log.info("  params: id=" + id + ";prompt=" + prompt);
         credentials = this.credentialsStore.promptCredentials(id, prompt);
      }

      // Both branches share this reply: null gives a single cancelled line, and a pair gives three
      // lines, ok, first, second.
      if(credentials == null) {
         List credentials1 = Collections.singletonList("cancelled");
         if(credentials1 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return credentials1;
         }
      } else {
         List credentials2 = Arrays.asList(new String[]{"ok", (String)credentials.getFirst(), (String)credentials.getSecond()});
         if(credentials2 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return credentials2;
         }
      }
   }
}
