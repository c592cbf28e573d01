/*
 * Specialises the blame page with item actions for SHOW_LOG, ABOUT and LICENSE_AGREEMENT, and
 * keeps its fonts in step with preference changes. The constructor subscribes a listener on the
 * environment's event bus for text-component preference changes, and disposeFonts removes that
 * same listener, so the subscription lasts until disposeFonts runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DeepGitPage extends BlameViewBase
{
  private final EventBus preferences;
  private final PathListener textComponentsListener;

  public DeepGitPage(@NotNull PageModel pageModel, @NotNull KeyStrokeMapping keyStrokes, @NotNull LicenseDialog licenseDialog, @NotNull BlameViewPanel blamePanel, @NotNull ServiceHub services, @NotNull Environment environment)
  {
    // The @NotNull checks can only run after the super call, which must come first in a
    // constructor; the first super argument is passed as null.
    super(null, pageModel, keyStrokes, blamePanel, licenseDialog, services);
    if (pageModel == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    if (keyStrokes == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    if (licenseDialog == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    if (blamePanel == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    if (services == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
    if (environment == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));
    // One shell task wraps the license dialog and the panel's error handler for the show-log
    // action.
    ControlShellTask shellTask = new ControlShellTask(licenseDialog, blamePanel.getErrorHandler());
    addItemAction(PageModel.SHOW_LOG, new ShowLogAction(blamePanel, environment, shellTask));
    addItemAction(PageModel.ABOUT, new RunCommand(services.getCache(), blamePanel.getErrorHandler()));
    // The license entry opens the agreement page in a browser, using the panel's error handler.
    addItemAction(PageModel.LICENSE_AGREEMENT, new OpenUrlAction(LicenseAction.title6, "http://www.vendor.example/deepgit/license.html", "Open Browser", blamePanel.getErrorHandler()));

    // Reapplies the text settings while both views are still alive.
    this.textComponentsListener = changes -> {
      if (!blamePanel.getBlameView().isDisposed() && !blamePanel.getOriginView().isDisposed())
        getFontHolder().setModel(services.getIconsSettings().getFontSettings());
    };
    this.preferences = environment.getEventBus();
    this.preferences.addListener("settings.preferences.textcomponents", this.textComponentsListener);
  }

  @Override
  public void disposeFonts()
  {
    super.disposeFonts();
    // Removes the listener registered in the constructor, so later preference events no longer
    // reach this page.
    this.preferences.removeListener(this.textComponentsListener);
  }
}
