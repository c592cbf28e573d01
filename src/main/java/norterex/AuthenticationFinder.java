/*
 * Finds repository credentials for a remote URL among the stored hosting provider configurations.
 * lookup parses the URL and walks the configurations in their iteration order, passing GitHub,
 * Bitbucket and GitLab settings to the matching method. The first non-null credentials win, and
 * other configuration types are ignored. Each matcher requires OAuth repository authentication to
 * be enabled and the host to match. Where it applies, an explicit user in the URL must equal the
 * configured account. The proxy settings and dialog parent are used only when refreshing a
 * Bitbucket access token.
 */
package norterex;

import java.util.Iterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AuthenticationFinder implements SessionLookup {
   private final HostingProviders configurations;
   /**
    * Both proxy objects and context are used only as arguments to BitbucketApi.refreshAccessToken.
    */
   private final HttpProxySettings bitbucketSettings;
   private final ProxyCredentials gitlabSettings;
   private final DialogParent context;

   public AuthenticationFinder(HostingProviders configurations, HttpProxySettings bitbucketSettings, ProxyCredentials gitlabSettings, @Nullable DialogParent context) {
      this.configurations = configurations;
      this.bitbucketSettings = bitbucketSettings;
      this.gitlabSettings = gitlabSettings;
      this.context = context;
   }

   @Override
   @Nullable
   public Credentials2 lookup(@NotNull String repositoryAddress) {
      if (repositoryAddress == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         RemoteLocation address = RemoteLocation.parse(repositoryAddress);
         Iterator iterator = configurations.getSettings().iterator();

         while(true) {
            while(iterator.hasNext()) {
               Configuration c = (Configuration)iterator.next();
               if (c instanceof GitHubSettings) {
                  Credentials2 auth = this.forGitHub(address, (GitHubSettings)c);
                  if (auth != null) {
                     return auth;
                  }
               } else if (c instanceof BitbucketSettings) {
                  Credentials2 auth = this.forBitbucket(address, (BitbucketSettings)c);
                  if (auth != null) {
                     return auth;
                  }
               } else if (c instanceof GitLabSettings) {
                  Credentials2 auth = this.forGitLab(address, (GitLabSettings)c);
                  if (auth != null) {
                     return auth;
                  }
               }
            }

            return null;
         }
      }
   }

   @Nullable
   private Credentials2 forGitHub(@NotNull RemoteLocation address, @NotNull GitHubSettings s) {
      if (address == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (s == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (!s.isUseOAuthRepositoryAuthentication()) {
         return null;
      } else {
         String host = address.getHost(true);
         String user = address.getUser();
         // Without a root URL only github.com matches, compared in lower case. With a root URL
         // only that server matches, so one configuration never serves both.
         RemoteLocation rootUrl = s.getRootUrl();
         if (rootUrl != null) {
            // An enterprise server is matched with its port, as its root URL names it.
            if (!Objects.equals(rootUrl.getHost(false), address.getHost(false))) {
               return null;
            }
         } else if (host == null || !Objects.equals(host.toLowerCase(), "github.com")) {
            return null;
         }

         String myself = s.getAccount();
         // The account check applies only when the URL has a scheme. A URL without a scheme, or
         // without a user, passes whatever the user part is.
         if (address.getScheme() != null && user != null && !Objects.equals(user, myself)) {
            return null;
         } else {
            return new GitHubCredentials(this, s);
         }
      }
   }

   @Nullable
   private Credentials2 forBitbucket(@NotNull RemoteLocation address, @NotNull BitbucketSettings s) {
      if (address == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (s == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         String host = address.getHost(true);
         String user = address.getUser();
         // Only bitbucket.org matches, compared in lower case; these settings offer no root URL
         // for other servers.
         if (host != null && Objects.equals(host.toLowerCase(), "bitbucket.org")) {
            String myself = s.getAccount();
            // Here the user check applies whether or not the URL has a scheme, and it runs before
            // the OAuth flag is checked.
            if (user != null && !Objects.equals(user, myself)) {
               return null;
            } else if (!s.isUseOAuthRepositoryAuthentication()) {
               return null;
            } else {
               // The token is refreshed on every lookup that matches, before the credentials are
               // built.
               String accessToken = BitbucketApi.refreshAccessToken(s, configurations, gitlabSettings, bitbucketSettings, context);
               return new BitbucketCredentials(this, accessToken, s);
            }
         } else {
            return null;
         }
      }
   }

   @Nullable
   private Credentials2 forGitLab(@NotNull RemoteLocation address, @NotNull GitLabSettings s) {
      if (address == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (s == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (!s.isUseOAuthRepositoryAuthentication()) {
         return null;
      } else {
         // This compares the host fetched with false against the root URL's host, while the GitHub
         // and Bitbucket checks fetch with true. As for GitHub, an explicit user in a URL that has
         // a scheme must be the configured account.
         String host = address.getHost(false);
         String user = address.getUser();
         RemoteLocation rootUrl = s.getRootUrl();
         if (rootUrl != null) {
            if (!Objects.equals(rootUrl.getHost(false), host)) {
               return null;
            }
         } else if (host == null || !Objects.equals(host.toLowerCase(), "gitlab.com")) {
            return null;
         }

         if (address.getScheme() != null && user != null && !Objects.equals(user, s.getAccount())) {
            return null;
         }

         return new GitLabCredentials(this, s);
      }
   }
}
