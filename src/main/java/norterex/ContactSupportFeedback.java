/*
 * Builds an email-client action for sending support feedback. The action is prefilled with an
 * address, a subject carrying the displayed version, and a plain-text body of build, OS, Java
 * runtime, settings and license properties. create and createIfEnabled are the entry points. Both
 * return null when the contactSupportEnabled property is false, and create additionally sets the
 * label and tooltip.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContactSupportFeedback extends OpenEmailClientAction
{
  /**
   * This is read once, when the class loads, and defaults to true. Changing the property later
   * does not re-enable or disable the action.
   */
  private static final boolean contactSupportEnabled = SystemProps.getBooleanProperty("contactSupportEnabled", true);

  public static String getLabel()
  {
    return DialogStrings.appendEllipsis("Contact Support");
  }

  public static String getDescription()
  {
    return "Send an email to support@vendor.example.";
  }

  @Nullable
  public static UiAction create(TaskContext repository, DialogParent progressMonitor)
  {
    // Null means the feature is switched off. It is passed straight on, so callers of create must
    // handle null too.
    UiAction action = createIfEnabled(repository, progressMonitor);
    if (action == null)
      return null;
    action.setName(getLabel());
    action.setToolTip(getDescription());
    return action;
  }

  @Nullable
  public static ContactSupportFeedback createIfEnabled(@NotNull TaskContext repository, DialogParent progressMonitor)
  {
    if (repository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (!contactSupportEnabled)
      return null;
    return new ContactSupportFeedback(repository, progressMonitor);
  }

  private ContactSupportFeedback(@NotNull final TaskContext repository, DialogParent progressMonitor)
  {
    super(repository, progressMonitor);
    if (repository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
  }

  @Override
  protected String getAddress()
  {
    return AppLocations.getTertiaryPath();
  }

  @Override
  protected String getSubject()
  {
    // The subject joins the secondary path and the displayed version with single spaces.
    return "Feedback to " + AppLocations.getSecondaryPath() + " " + BuildInfo5.getInstance().getDisplayedVersion();
  }

  @Override
  protected String getBody()
  {
    // The body is a heading line followed by one "key: value" line per entry, each ending in a
    // newline. The build number is turned into text with String.valueOf.
    BuildInfo5 buildInfo = BuildInfo5.getInstance();
    StringBuilder result = new StringBuilder();
    result.append("System Details\n");
    appendLine("version", buildInfo.getDisplayedVersion(), result);
    appendLine("build", String.valueOf(buildInfo.getBuildNumber()), result);
    appendProperty("os.name", result);
    appendProperty("os.version", result);
    appendProperty("java.runtime.name", result);
    appendProperty("java.runtime.version", result);
    // These values come from SystemProps.getSystemProperty; a missing property is appended as the
    // text "null".
    appendProperty("norterex.settings", result);
    appendProperty("license.LicenseCount", result);
    appendProperty("license.SupportUntil", result);
    appendProperty("license.Email", result);
    appendProperty("license.Id", result);
    return result.toString();
  }

  private void appendProperty(String name, StringBuilder result)
  {
    appendLine(name, SystemProps.getSystemProperty(name), result);
  }

  private void appendLine(String key, String value, StringBuilder result)
  {
    result.append(key);
    result.append(": ");
    result.append(value);
    result.append("\n");
  }
}
