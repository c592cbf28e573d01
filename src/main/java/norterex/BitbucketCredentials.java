/*
 * Supplies the refreshed Bitbucket access token as the password, with the fixed user name
 * x-token-auth. When the credentials are rejected, the settings' stored session is cleared.
 */
package norterex;

class BitbucketCredentials implements Credentials2 {
   final String token;
   final BitbucketSettings bitbucketConfig;
   final AuthenticationFinder finder;

   BitbucketCredentials(AuthenticationFinder finder, String accessToken, BitbucketSettings s) {
      this.finder = finder;
      token = accessToken;
      bitbucketConfig = s;
   }

   @Override
   public String getUserName() {
      return "x-token-auth";
   }

   @Override
   public String getPassword() {
      return token;
   }

   @Override
   public void setAccepted(boolean accepted) {
      if (!accepted) {
         bitbucketConfig.setSession((CredentialSession)null);
      }

   }
}
