/*
 * Supplies the stored GitLab token as the password. Rejection throws a NorteRexException telling
 * the user to check the GitLab provider configuration.
 */
package norterex;

class GitLabCredentials implements Credentials2 {
   final GitLabSettings gitlabConfig;
   final AuthenticationFinder finder;

   GitLabCredentials(AuthenticationFinder finder, GitLabSettings gitlabConfig) {
      this.finder = finder;
      this.gitlabConfig = gitlabConfig;
   }

   @Override
   public String getUserName() {
      // The user name depends on the token's form: oauth2 when GitLabClient.isHexToken accepts it,
      // otherwise gitlab-ci-token.
      return GitLabClient.isHexToken(gitlabConfig.getPassword().getPassword()) ? "oauth2" : "gitlab-ci-token";
   }

   @Override
   public String getPassword() {
      return gitlabConfig.getPassword().getPassword();
   }

   @Override
   public void setAccepted(boolean accepted) throws NorteRexException {
      if (!accepted) {
         throw new NorteRexException("Authentication using OAuth failed", "Check your GitLab Hosting Provider configuration in the Preferences.");
      }
   }
}
