/*
 * Lists the repositories of an Assembla account. create() builds the help texts and an
 * AssemblaType, whose createProvider later constructs this client. listRepositories fetches the
 * user's spaces as an XML document through BaseXmlApiClient.fetchDocument, using the user name and
 * password. It then treats each child of the document root as a space and collects one
 * RemoteRepository for each Git, Mercurial or Subversion tool listed in that space.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class AssemblaProvider extends BaseXmlApiClient
{
  public static AbstractHostingService create(@NotNull HttpProxySettings context, @NotNull CredentialStore resolver)
  {
    // The two nulls sit where BeanstalkProvider passes its domain host and domain prompt, so the
    // Assembla dialog asks only for a user name and a password.
    CodebaseHelpTexts helpTexts = new CodebaseHelpTexts("http://www.assembla.com", null, null, "Please enter the user name from your assembla account.", "Please enter the password for your assembla account.", "Use the same login information as for the assembla website.", "If you don't have an assembla account yet, but want to use assembla, please register at assembla.com.", "Use the password from the assembla website.");

    // The key and display name go to AbstractHostingService, and the proxy settings are kept for
    // every provider the type creates.
    return new AssemblaType("assembla", "Assembla", null, helpTexts, resolver, context);
  }

  private AssemblaProvider(@NotNull HttpProxySettings context, @NotNull ProxyCredentials credentials)
  {
    super(context, credentials);
  }

  @Override
  public String getName()
  {
    return "assembla.com";
  }

  public List listRepositories(@NotNull CodebaseSettings settings, @NotNull String password) throws IOException
  {
    SettingsDocument document;
    try
    {
      document = fetchDocument("www.assembla.com/spaces/my_spaces", settings.getUserName(), password);
    }
    catch (HttpStatusException ex) {
      // A 401 becomes a plain IOException with a readable message, and any other status exception
      // is rethrown unchanged.
      if (ex.getResponseCode() == 401) {
        throw new IOException("Unauthorized request (HTTP 401).");
      }
      throw ex;
    }
    catch (SettingsFormatException ex) {
      // A malformed response fails before any parsing, so it is wrapped without logging; the
      // second try then builds the list from the fetched document.
      throw new IOException(ex); }  try { ArrayList result = new ArrayList();

      Iterator iter = document.getRoot().childIterator();

      while (iter.hasNext()) {
        addRepositories((SettingsNode)iter.next(), result);
      }
      return result;
    }
    catch (SettingsFormatException ex)
    {
      // Only parse errors after a successful fetch reach this point, so the full response text is
      // logged next to the exception to show the document that failed.
      String text = documentToString(document);

      LOG.error(text, ex);

      throw new IOException(ex);
    }
  }

  /**
   * Reads the space name, then every spaces-tool under spaces-tools; each tool's url element gives
   * the tool kind in its type attribute and the clone URL as its text. Tools of other kinds add
   * nothing. All repositories of one space share the space name, so a space with a Git tool and a
   * Subversion tool adds two entries with the same name.
   */
  private static void addRepositories(SettingsNode element, List result) throws SettingsFormatException
  {
    String name = XmlUtils.getChild(element, "name").getText();

    Iterator iter = XmlUtils.getChildren(XmlUtils.getChild(element, "spaces-tools"), "spaces-tool").iterator();

    while (iter.hasNext()) {
      SettingsNode subElement = (SettingsNode)iter.next();

      SettingsNode url = XmlUtils.getChild(subElement, "url");

      String type = url.getAttribute("type");
      String text = url.getText();

      if ("GitTool".equals(type)) {
        result.add(new RemoteRepository(name, null, text));
      }
      else if ("MercurialTool".equals(type))
        result.add(new RemoteRepository(name, null, text));
      else if ("SubversionTool".equals(type))
        result.add(new RemoteRepository(name, null, text));
    }
  }

  /**
   * Generic entry point; the configuration must be a CodebaseSettings, otherwise the cast throws
   * ClassCastException.
   */
  @Override
  public List listRepositories(@NotNull Configuration configuration, @NotNull String password) throws IOException
  {
    return listRepositories((CodebaseSettings)configuration, password);
  }

  /**
   * AssemblaType calls this constructor with a null type, and the type is not kept.
   */
  AssemblaProvider(HttpProxySettings context, ProxyCredentials credentials, AssemblaType type)
  {
    this(context, credentials);
  }
}
