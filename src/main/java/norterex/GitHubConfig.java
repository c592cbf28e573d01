package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The server of a GitHub account: its web and API addresses and the OAuth application used to log
 * in.
 */
public final class GitHubConfig
{
   private final RemoteLocation webUrl;
   private final RemoteLocation apiUrl;
   private final boolean cloud;
   private final File trustStore;
   private final String userName;
   private final String password;
   private final Protocol settings;

   /**
    * A GitHub Enterprise server; the trust store is the client certificate, opened with the
    * password given as user name.
    */
   @NotNull
   public static GitHubConfig create(@NotNull RemoteLocation webUrl, @NotNull RemoteLocation apiUrl,
                                     @Nullable File trustStore, @Nullable String userName,
                                     @Nullable String password, @NotNull Protocol settings)
   {
      return new GitHubConfig(webUrl, apiUrl, false, trustStore, userName, password, settings);
   }

   /**
    * Settings for github.com; only this path marks the config as the cloud server.
    */
   @NotNull
   public static GitHubConfig createDefault(@NotNull Protocol settings)
   {
      return new GitHubConfig(
         RemoteLocation.parse("https://github.com"),
         RemoteLocation.parse("https://api.github.com"),
         true, null, null, null,
         settings);
   }

   private GitHubConfig(@NotNull RemoteLocation webUrl, @NotNull RemoteLocation apiUrl,
                        boolean cloud, @Nullable File trustStore,
                        @Nullable String userName, @Nullable String password,
                        @NotNull Protocol settings)
   {
      this.webUrl = webUrl;
      this.apiUrl = apiUrl;
      this.cloud = cloud;
      this.trustStore = trustStore;
      this.userName = userName;
      this.password = password;
      this.settings = settings;
   }

   @NotNull
   public RemoteLocation getWebUrl()
   {
      return this.webUrl;
   }

   @NotNull
   public RemoteLocation getApiUrl()
   {
      return this.apiUrl;
   }

   public boolean isCloud()
   {
      return this.cloud;
   }

   @Nullable
   public File getTrustStore()
   {
      return this.trustStore;
   }

   @Nullable
   public String getUserName()
   {
      return this.userName;
   }

   @Nullable
   public String getPassword()
   {
      return this.password;
   }

   @NotNull
   public Protocol getSettings()
   {
      return this.settings;
   }

   // The app's OAuth registration (client id and secret) is not in the source: this build has none,
   // so the callers take their non-OAuth (personal token) path.
   public static boolean hasOAuthCredentials()
   {
      return false;
   }

   @Nullable
   public String getOAuthId()
   {
      return null; // no OAuth registration in the source, see hasOAuthCredentials()
   }

   @Nullable
   public String getOAuthSecret()
   {
      return null; // no OAuth registration in the source, see hasOAuthCredentials()
   }
}
