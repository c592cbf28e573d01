/*
 * Holds GitLab connection settings: the web and API locations, whether the public GitLab host is
 * meant, an optional certificate file, username and fingerprint, and the Protocol authenticator.
 * Two factories feed a private constructor. create derives the API location from any base, while
 * createForGitLabCom fixes both locations and a fingerprint.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitLabConfig
{
   private final RemoteLocation url;
   private final RemoteLocation apiUrl;
   private final boolean defaultServer;
   private final File certificateFile;
   private final String username;
   private final String fingerprint;
   private final Protocol authenticator;
   
   public static GitLabConfig create(@NotNull RemoteLocation url, @Nullable File certificateFile,
                                     @Nullable String username, @Nullable String fingerprint,
                                     Protocol authenticator)
   {
      // The API location is the given base with the relative path api/v4 applied, so it follows
      // whatever base the caller supplies. Every config built here has defaultServer set to false.
      RemoteLocation apiUrl = RemoteLocation.withPath(url, UnixPath.fromString("api/v4"));
      return new GitLabConfig(url, apiUrl, false, certificateFile, username, fingerprint,
                              authenticator);
   }
   
   public static GitLabConfig createForGitLabCom(Protocol authenticator)
   {
      // Both locations are parsed from fixed strings rather than derived. No certificate file or
      // username is set, and the fingerprint is the constant below. isDefaultServer returns true
      // only for configs built by this method.
      return new GitLabConfig(
         RemoteLocation.parse("https://gitlab.com"),
         RemoteLocation.parse("https://gitlab.com/api/v4"),
         true, null, null,
         "35:85:74:EF:67:35:A7:CE:40:69:50:F3:C0:F6:80:CF:80:3B:2E:19",
         authenticator);
   }
   
   private GitLabConfig(@NotNull RemoteLocation url, @NotNull RemoteLocation apiUrl,
                        boolean defaultServer, @Nullable File certificateFile,
                        @Nullable String username, @Nullable String fingerprint,
                        @NotNull Protocol authenticator)
   {
      this.url = url;
      this.apiUrl = apiUrl;
      this.defaultServer = defaultServer;
      this.certificateFile = certificateFile;
      this.username = username;
      this.fingerprint = fingerprint;
      this.authenticator = authenticator;
   }
   
   @NotNull
   public RemoteLocation getUrl()
   {
      return this.url;
   }
   
   @NotNull
   public RemoteLocation getApiUrl()
   {
      return this.apiUrl;
   }
   
   public boolean isDefaultServer()
   {
      return this.defaultServer;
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
   public Protocol getAuthenticator()
   {
      return this.authenticator;
   }
}
