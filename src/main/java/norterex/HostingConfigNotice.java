/*
 * A notice that promotes a hosting-provider integration. It offers a configure link plus the base
 * class's remind-later and never-again options. Choosing configure opens the preferences at the
 * hosting-providers category, in the stored window, and deselects the notice. Every other response
 * goes to the base handler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class HostingConfigNotice extends Notification
{
  private final String configureKey = "configure";
  final RevisionOperations hostingProvider;
  final ActionHandler prefs;
  final DialogParent window;

  HostingConfigNotice(String key, String title, String description, Severity2 severity, NotificationGroup group, boolean selectable, ItemObserver observer, RevisionOperations hostingProvider, ActionHandler prefs, DialogParent window)
  {
    super(key, title, description, severity, group, selectable, observer);

    this.hostingProvider = hostingProvider;
    this.prefs = prefs;
    this.window = window;
  }

  @Override
  public void render(@NotNull TextAttributes text)
  {
    if (text == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    text.setLinkData(AppLocations.getSecondaryPath() + " provides special support for " + this.hostingProvider.getLabel(false) + ". The integration can be configured in the Preferences.");

    text.ensureTrailingNewlines(2);
    // The key rendered here holds the same string that handleResponse tests for, so clicking this
    // option reaches the configure branch.
    renderOption("Configure Now", this.configureKey, text);
    renderSeparator(text);
    renderRemindLater(text);
    renderSeparator(text);
    renderNeverAgain(text);
  }

  @Override
  public void handleResponse(@NotNull String response) {
    if (response == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    if (response.equals("configure")) {
      this.prefs.execute(PreferenceCategory.HOSTING_PROVIDERS, this.window);
      setSelectable(false);
    } else {
      // Remind-later and never-again responses are handled by the base notification.
      super.handleResponse(response);
    }
  }

  @Override
  protected void remindLater() {
    scheduleReminder(1);
  }
}
