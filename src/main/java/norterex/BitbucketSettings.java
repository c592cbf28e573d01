/*
 * Holds the stored options for one Bitbucket connection: credentials, account name, SSH and OAuth
 * preferences, a session and a one-way purelyApiV2 flag. writeTo and readFrom handle every field
 * except the session, and each first lets NamedRemoteOptions handle the shared options. Access to
 * the session and to the purelyApiV2 flag is synchronized; the other fields are not guarded.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitbucketSettings extends NamedRemoteOptions
{
   private CredentialStore credentials;
   private String account;
   private boolean useSshUrl;
   /**
    * Starts true, and readFrom passes the current value as the fallback, so it stays true unless
    * the stored data holds another value.
    */
   private boolean useOAuthRepositoryAuthentication = true;
   private CredentialSession session;
   private boolean purelyApiV2 = false;

   public BitbucketSettings(@NotNull EncryptedDictionary under)
   {
      super(under);
   }

   @Override
   @NotNull
   public String getTypeName()
   {
      return "bitbucket";
   }

   @Override
   public boolean isEnabled()
   {
      // False until credentials exist and report themselves enabled.
      return credentials != null && credentials.isEnabled();
   }

   @Override
   public CredentialStore getConnection()
   {
      credentials = nonNull(credentials);
      return credentials;
   }

   public boolean hasUsableCredentials()
   {
      // Unlike isEnabled, this also accepts credentials that are locked.
      return credentials != null && (credentials.isEnabled() || credentials.isLocked());
   }

   public CredentialStore getRefreshedCredentials()
   {
      credentials = nonNull(credentials);
      return credentials;
   }

   public boolean isUseSshUrl()
   {
      return useSshUrl;
   }

   public void setUseSshUrl(boolean useSshUrl)
   {
      this.useSshUrl = useSshUrl;
   }

   /**
    * @return whether OAuth should be used for repository authentication.
    */
   public boolean isUseOAuthRepositoryAuthentication()
   {
      return useOAuthRepositoryAuthentication;
   }

   public void setUseOAuthRepositoryAuthentication(boolean useOAuthRepositoryAuthentication)
   {
      this.useOAuthRepositoryAuthentication = useOAuthRepositoryAuthentication;
   }

   public String getAccount()
   {
      return account;
   }

   public void setAccount(@NotNull String account)
   {
      this.account = account;
   }

   @Nullable
   public synchronized CredentialSession getSession()
   {
      return session;
   }

   public synchronized void setSession(@Nullable CredentialSession session)
   {
      this.session = session;
   }

   public synchronized void clearSession()
   {
      this.session = null;
   }

   public synchronized boolean isPurelyApiV2()
   {
      return purelyApiV2;
   }

   public synchronized void markPurelyApiV2()
   {
      // Only ever switches the flag on; within this class only readFrom can set it back to false.
      purelyApiV2 = true;
   }

   @Override
   public void writeTo(@NotNull ValueWriter w)
   {
      super.writeTo(w);
      // Credentials are written under the refreshToken key, and readFrom reads them back from that
      // same key.
      applyStyle(w, "refreshToken", credentials);
      w.putString("account", account);
      w.putBoolean("useSshUrl", useSshUrl);
      w.putBoolean("useOAuthRepositoryAuthentication", useOAuthRepositoryAuthentication);
      w.putBoolean("purelyApiV2", purelyApiV2);
   }

   @Override
   public void readFrom(@NotNull ValueReader r) throws DataException
   {
      super.readFrom(r);
      // Other fields pass their current value as the fallback, so an absent key leaves them
      // unchanged; credentials instead take whatever resolveStyle returns.
      credentials = resolveStyle(r, "refreshToken");
      account = r.getString("account", account);
      useSshUrl = r.getBoolean("useSshUrl", useSshUrl);
      useOAuthRepositoryAuthentication = r.getBoolean("useOAuthRepositoryAuthentication", useOAuthRepositoryAuthentication);
      purelyApiV2 = r.getBoolean("purelyApiV2", purelyApiV2);
   }
}
