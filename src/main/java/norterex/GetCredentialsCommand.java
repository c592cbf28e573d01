/*
 * Serves git credential-helper requests arriving over the socket as the get-credentials-helper
 * command. execute reads an id and five text lines in a fixed order and rebuilds a remote URL from
 * scheme, host and optional path. It then dispatches on the mode line. store is acknowledged
 * without further action, erase invalidates credentials for that id and remote, and get asks the
 * CredentialProvider for a pair. Any other mode is logged and cancelled. The reply is a list of
 * lines that starts with ok or cancelled.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GetCredentialsCommand implements SocketCommand {
   private static final Logger2 log = LoggerFactory.getLogger("norterex.credentials");
   private final CredentialProvider credentialsStore;

   public GetCredentialsCommand(@NotNull CredentialProvider credentialsStore) {
      if(credentialsStore == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         this.credentialsStore = credentialsStore;
      }
   }

   @Override
   @NotNull
   public String getName() {
      String name = "get-credentials-helper";
      if(name == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return name;
      }
   }

   @Override
   @NotNull
   public List execute(SocketChannel channel, InputStream in) throws IOException {
      // The fields must arrive in this order: id, mode, scheme, host, path, username. A sender
      // using any other order would have its values assigned to the wrong fields.
      long id = SocketProtocol.readLong(in);
      String mode = StringUtil.notNull(SocketProtocol.readLine(in));
      String scheme = StringUtil.notNull(SocketProtocol.readLine(in));
      String host = StringUtil.notNull(SocketProtocol.readLine(in));
      // path and username pass through these helpers and may become null; a null path is left out
      // of the URL below.
      String path = TextUtils.emptyToNull(SocketProtocol.readLine(in));
      String username = TextUtils.trimToNull(SocketProtocol.readLine(in));
      // The username is logged only as set or unset, never by value.
      log.info(" credentials: command=" + mode + "; id=" + id + ";protocol=" + scheme + ";host=" + host + ";path=" + path + ";username=" + (username != null?"<set>":"<unset>"));
      StringBuilder remoteIds = new StringBuilder();
      remoteIds.append(scheme);
      remoteIds.append("://");
      remoteIds.append(host);
      if(path != null) {
         if(!path.startsWith("/")) {
            remoteIds.append("/");
         }

         remoteIds.append(path);
      }

      // The text is parsed and turned back into a string, so the provider receives
      // RemoteLocation's form of the URL rather than the raw text.
      RemoteLocation remoteId = RemoteLocation.parse(remoteIds.toString());
      // store is answered with ok, and nothing is saved in this method.
      if("store".equals(mode)) {
         List credentials = Collections.singletonList("ok");
         if(credentials == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return credentials;
         }
      } else if("erase".equals(mode)) {
         // erase passes both the request id and the rebuilt remote to invalidate before answering
         // ok.
         this.credentialsStore.invalidate(id, remoteId.toString());
         List credentials = Collections.singletonList("ok");
         if(credentials == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return credentials;
         }
      } else if(!"get".equals(mode)) {
         log.warn("Unrecognized credentials helper command \'" + mode + "\'");
         List credentials = Collections.singletonList("cancelled");
         if(credentials == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return credentials;
         }
      } else {
         // get passes the username, which may be null, to the provider. A null result becomes a
         // cancelled reply.
         BlockSplit credentials1 = this.credentialsStore.requestCredentials(id, remoteId.toString(), username);
         if(credentials1 == null) {
            List credentials2 = Collections.singletonList("cancelled");
            if(credentials2 == null) {
               throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
               return credentials2;
            }
         } else {
            // The success reply is three lines: ok, then the pair's first and second elements,
            // each cast to String.
            List credentials2 = Arrays.asList(new String[]{"ok", (String)credentials1.getFirst(), (String)credentials1.getSecond()});
            if(credentials2 == null) {
               throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
               return credentials2;
            }
         }
      }
   }
}
