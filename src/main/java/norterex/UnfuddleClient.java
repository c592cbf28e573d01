package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The Unfuddle (unfuddle.com) hosting service: an account type the user can add like the
 * Assembla and Beanstalk ones. No part of Unfuddle's web API (its addresses and reply format) is
 * in the source, so listing the repositories of an account fails with an IOException saying so.
 */
public final class UnfuddleClient extends BaseXmlApiClient
{
  public static AbstractHostingService create(@NotNull HttpProxySettings context, @NotNull CredentialStore store)
  {
    CodebaseHelpTexts helpTexts = new CodebaseHelpTexts("http://unfuddle.com", "unfuddle.com", "Please enter the domain name from your unfuddle account.", "Please enter the user name from your unfuddle account.", "Please enter the password for your unfuddle account.", "Use the same login information as for the unfuddle website.", "If you don't have an unfuddle account yet, but want to use unfuddle, please register at unfuddle.com.", "Use the password from the unfuddle website.");

    return new AbstractHostingService("unfuddle", "Unfuddle", null, helpTexts, store) {
      @Override
      @NotNull
      protected HostingProvider2 createProvider(@NotNull ProxyCredentials credentials, @NotNull DialogParent parent)
      {
        return new UnfuddleClient(context, credentials);
      }
    };
  }

  private UnfuddleClient(@NotNull HttpProxySettings context, @NotNull ProxyCredentials credentials)
  {
    super(context, credentials);
  }

  @Override
  public String getName()
  {
    return "unfuddle.com";
  }

  @Override
  public List listRepositories(@NotNull Configuration configuration, @NotNull String password) throws IOException
  {
    throw new IOException("Listing the repositories of a " + getName() + " account is not supported by this build.");
  }
}
