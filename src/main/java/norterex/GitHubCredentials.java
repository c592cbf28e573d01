/*
 * Supplies the GitHub OAuth token as the user name with the fixed password x-oauth-basic.
 * Rejection throws a NorteRexException that points the user to the provider preferences, and
 * nothing stored is changed.
 */
package norterex;

class GitHubCredentials implements Credentials2 {
   final GitHubSettings githubConfig;
   final AuthenticationFinder finder;

   GitHubCredentials(AuthenticationFinder finder, GitHubSettings githubConfig) {
      this.finder = finder;
      this.githubConfig = githubConfig;
   }

   @Override
   public String getUserName() {
      return githubConfig.getOAuthToken();
   }

   @Override
   public String getPassword() {
      return "x-oauth-basic";
   }

   @Override
   public void setAccepted(boolean accepted) throws NorteRexException {
      if (!accepted) {
         throw new NorteRexException("Authentication using OAuth failed", "Check your GitHub Hosting Provider configuration in the Preferences.");
      }
   }
}
