/*
 * Holds the connection settings for a Bitbucket Server host: the base location, an optional
 * certificate file, username and fingerprint, and the Protocol credentials. The constructor is
 * private, so instances come only from the static create method. Every field is final and is read
 * back through plain getters.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitbucketConfig2
{
   private final RemoteLocation url;
   private final File certificateFile;
   private final String username;
   private final String fingerprint;
   private final Protocol credentials;
   
   /**
    * Consults the Cancellable before any instance is built, so a NorteRexException leaves no
    * config behind. The certificate file, username and fingerprint may be null and are stored as
    * given.
    */
   public static BitbucketConfig2 create(@NotNull RemoteLocation url, @Nullable File certificateFile,
                                         @Nullable String username, @Nullable String fingerprint,
                                         @NotNull Protocol credentials, @NotNull Cancellable ui)
   throws NorteRexException
   {
      if(!ui.isCancelled())
      {
         throw new NorteRexException("The non-commercial edition does not support Bitbucket Server.");
      }
      return new BitbucketConfig2(url, certificateFile, username, fingerprint, credentials);
   }
   
   private BitbucketConfig2(@NotNull RemoteLocation url, @Nullable File certificateFile,
                            @Nullable String username, @Nullable String fingerprint,
                            @NotNull Protocol credentials)
   {
      this.url = url;
      this.certificateFile = certificateFile;
      this.username = username;
      this.fingerprint = fingerprint;
      this.credentials = credentials;
   }
   
   @NotNull
   public RemoteLocation getUrl()
   {
      return this.url;
   }
   
   @NotNull
   public RemoteLocation getApiUrl()
   {
      // Built on each call rather than stored: the base location with the relative path
      // rest/api/1.0 applied through RemoteLocation.withPath.
      return RemoteLocation.withPath(this.url, UnixPath.fromString("rest/api/1.0"));
   }
   
   @Nullable
   public File getCertificateFile()
   {
      return this.certificateFile;
   }
   
   @Nullable
   public String getUsername()
   {
      return this.username;
   }
   
   @Nullable
   public String getFingerprint()
   {
      return this.fingerprint;
   }
   
   @NotNull
   public Protocol getCredentials()
   {
      return this.credentials;
   }
}
