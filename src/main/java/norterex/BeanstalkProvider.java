/*
 * Lists the repositories of a Beanstalk account. create() builds help texts that include a domain
 * prompt, and a BeanstalkType that later constructs this client. listRepositories takes the domain
 * and user name from CodebaseSettings. fetchRepositories downloads the account's repository list
 * as XML from the domain's own Beanstalk host, and parseRepository turns each child of the root
 * into a RemoteRepository or skips it.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BeanstalkProvider extends BaseXmlApiClient
{
  public static AbstractHostingService create(@NotNull HttpProxySettings context, @NotNull CredentialStore store)
  {
    // Unlike Assembla, the domain host and domain prompt are filled in, so the account dialog also
    // asks for the domain name.
    CodebaseHelpTexts helpTexts = new CodebaseHelpTexts("http://beanstalkapp.com/pricing", "beanstalkapp.com", "Please enter the domain name from your beanstalk account.", "Please enter the user name from your beanstalk account.", "Please enter the password for your beanstalk account.", "Use the same login information as for the beanstalk website and make sure that for 'My Profile' - 'Account' - 'Account Settings' - 'Developer API' is enabled.", "If you don't have an beanstalk account yet, but want to use beanstalk, please register at beanstalk.com.", "Use the password from the beanstalk website.");

    return new BeanstalkType("beanstalk", "Beanstalk", null, helpTexts, store, context);
  }

  public BeanstalkProvider(@NotNull HttpProxySettings context, @NotNull ProxyCredentials credentials)
  {
    super(context, credentials);
  }

  @Override
  public String getName()
  {
    return "beanstalkapp.com";
  }

  public List listRepositories(@NotNull CodebaseSettings settings, @NotNull String password) throws IOException
  {
    return fetchRepositories(settings.getDomain(), settings.getUserName(), password);
  }

  /**
   * The domain is put in front of the Beanstalk host as a subdomain, which gives each account its
   * own API address. The outer try wraps a SettingsFormatException from either fetching or parsing
   * into a single IOException.
   */
  List fetchRepositories(String domain, String userName, String password) throws IOException
  {
    try {
      SettingsDocument document;
      try
      {
        document = fetchDocument(domain + ".beanstalkapp.com/api/repositories.xml", userName, password);
      }
      catch (HttpStatusException ex) {
        // A 401 gets a message that points at the account's Developer API setting, matching the
        // help text from create(); other status exceptions propagate unchanged.
        if (ex.getResponseCode() == 401) {
          throw new IOException("Unauthorized request (HTTP 401); did you forget to enable the API in your beanstalk account?");
        }
        throw ex;
      }

      boolean httpFallback = isUsingHttpFallback();

      ArrayList result = new ArrayList();

      Iterator iter = document.getRoot().childIterator();

      while (iter.hasNext()) {
        RemoteRepository repository = parseRepository((SettingsNode)iter.next(), domain, httpFallback);

        // parseRepository returns null for unsupported version-control kinds, and those entries
        // are left out of the result.
        if (repository != null)
          result.add(repository);
      }
      return result;
    } catch (SettingsFormatException ex) {
      throw new IOException(ex);
    }
  }

  /**
   * Reads the name, vcs and repository-url children. Only git, mercurial and subversion produce a
   * repository; any other vcs value yields null.
   */
  @Nullable
  private static RemoteRepository parseRepository(SettingsNode element, String domain, boolean httpFallback) throws SettingsFormatException
  {
    String name = XmlUtils.getChild(element, "name").getText();
    String vcs = XmlUtils.getChild(element, "vcs").getText();
    String url = XmlUtils.getChild(element, "repository-url").getText();

    if (("git".equals(vcs)) || ("mercurial".equals(vcs)) || ("subversion".equals(vcs)))
    {
      if ((("mercurial".equals(vcs)) && (!url.startsWith("ssh://")))) {
        url = "ssh://" + url;
      }
      return new RemoteRepository(name, null, url);
    }

    return null;
  }

  /**
   * Generic entry point; a configuration that is not a CodebaseSettings fails the cast with
   * ClassCastException.
   */
  @Override
  public List listRepositories(@NotNull Configuration configuration, @NotNull String password) throws IOException
  {
    return listRepositories((CodebaseSettings)configuration, password);
  }
}
