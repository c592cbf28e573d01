package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An OAuth access token obtained for a Bitbucket account, together with the time (in
 * milliseconds since the epoch) at which it expires; kept by BitbucketSettings so the token
 * is refreshed only once it has run out.
 */
public final class CredentialSession {
   @NotNull
   private final String accessToken;
   private final long expiry;

   public CredentialSession(@NotNull String accessToken, long expiry) {
      this.accessToken = accessToken;
      this.expiry = expiry;
   }

   @NotNull
   public String getAccessToken() {
      return this.accessToken;
   }

   public long getExpiry() {
      return this.expiry;
   }
}
