package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The Codebase (codebasehq.com) hosting service: an account type the user can add like the
 * Assembla and Beanstalk ones. No part of Codebase's web API (its addresses and reply format) is
 * in the source, so listing the repositories of an account fails with an IOException saying so.
 */
public final class CodebaseRepositoryProvider extends BaseXmlApiClient
{
  public static AbstractHostingService create(@NotNull HttpProxySettings context, @NotNull CredentialStore store)
  {
    CodebaseHelpTexts helpTexts = new CodebaseHelpTexts("http://www.codebasehq.com", "codebasehq.com", "Please enter the domain name from your codebase account.", "Please enter the user name from your codebase account.", "Please enter the password for your codebase account.", "Use the same login information as for the codebase website.", "If you don't have a codebase account yet, but want to use codebase, please register at codebasehq.com.", "Use the password from the codebase website.");

    return new AbstractHostingService("codebase", "Codebase", null, helpTexts, store) {
      @Override
      @NotNull
      protected HostingProvider2 createProvider(@NotNull ProxyCredentials credentials, @NotNull DialogParent parent)
      {
        return new CodebaseRepositoryProvider(context, credentials);
      }
    };
  }

  private CodebaseRepositoryProvider(@NotNull HttpProxySettings context, @NotNull ProxyCredentials credentials)
  {
    super(context, credentials);
  }

  @Override
  public String getName()
  {
    return "codebasehq.com";
  }

  @Override
  public List listRepositories(@NotNull Configuration configuration, @NotNull String password) throws IOException
  {
    throw new IOException("Listing the repositories of a " + getName() + " account is not supported by this build.");
  }
}
