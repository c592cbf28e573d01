/*
 * Action that opens a changeable URL in the browser and is enabled only while a URL is set. If the
 * browser cannot be opened, it shows an asynchronous error dialog containing the URL. Construction
 * and URL changes must run on the SWT thread.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class OpenUrlAction extends UiAction
{
  @Nullable
  private String url;
  private final DialogParent parent;
  private final String errorTitle;


  /**
   * refreshEnabled runs while url is still null, so the action starts disabled until
   * notifyPropertyChanged stores a URL.
   */
  private OpenUrlAction(final String errorTitle, final DialogParent parent)
  {
    UiThread.checkSwtThread();
    this.parent = parent;
    this.errorTitle = errorTitle;

    refreshEnabled();
  }


  public OpenUrlAction(@Nullable final String label, @Nullable final String url, final String errorTitle, final DialogParent parent)
  {
    this(errorTitle, parent);
    // A null label keeps whatever name the superclass set.
    if (label != null)
      setName(label);
    notifyPropertyChanged(url);
  }


  @Override
  protected boolean canEnable()
  {
    return super.canEnable() && this.url != null;
  }
  

  @Override
  protected void executeAction()
  {
    tryOpenBrowser();
  }


  public void notifyPropertyChanged(@Nullable final String url)
  {
    UiThread.checkSwtThread();
    this.url = url;
    refreshEnabled();
  }


  /**
   *
   * @return true browser could be opened, false otherwise
   */
  protected boolean tryOpenBrowser()
  {
    if (BrowserLauncher.openUrl(this.url))
      return true;

    // The URL goes into the error detail so the user can open it by hand.
    Dialogs.showErrorAsync(this.errorTitle, "Could not open your browser.",
            "Please open the following URL yourself in the browser:\n" + url, false, this.parent);
    return false;
  }
}
