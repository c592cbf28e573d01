/*
 * Shows a dialog with an icon, header and detail text whose button bar holds a link button that
 * opens a URL in the browser, an optional affirmation button and a cancel button. The three static
 * factories differ only in the icon they pass. createButtons reads both text fields only when it
 * runs, so call the setters before the button bar is built.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BrowserLinkDialog extends AbstractDialog
{
  /**
   * The text argument becomes the dialog title and, through OpenUrlAction, the title of the error
   * shown when the browser cannot be opened. The factories take linkLabel before url but pass url
   * before linkLabel, matching the constructor's parameter order.
   */
  public static BrowserLinkDialog createInfo(final String text, final String header, final String detail, final String linkLabel, final String url, final boolean isModal, final DialogParent parent)
  {
    return new BrowserLinkDialog(IconLabel.INFO, text, header, detail, url, linkLabel, isModal, parent);
  }

  public static BrowserLinkDialog createWarning(final String text, final String header, final String detail, final String linkLabel, final String url, final boolean isModal, final DialogParent parent)
  {
    return new BrowserLinkDialog(IconLabel.WARNING, text, header, detail, url, linkLabel, isModal, parent);
  }


  public static BrowserLinkDialog createError(final String text, final String header, final String detail, final String linkLabel, final String url, final boolean isModal, final DialogParent parent)
  {
    return new BrowserLinkDialog(IconLabel.ERROR, text, header, detail, url, linkLabel, isModal, parent);
  }


  /**
   * Created once in the constructor and passed to createButton on each build.
   */
  private final OpenUrlAction linkAction;
  /**
   * Stays null until setAffirmationText is called, and while null no affirmation button is
   * created.
   */
  private String affirmationText;
  /**
   * Defaults to the shared close caption until setCancelText replaces it.
   */
  private String cancelText = DialogStrings.getClose();

  private BrowserLinkDialog(@NotNull final IconLabel icon, @NotNull final String title, @NotNull final String header, @Nullable final String detail, @NotNull final String url,
                            @NotNull final String linkLabel, final boolean isModal, @NotNull final DialogParent parent)
  {
    // Style bits are combined with OR: 0x860 is always set, 16 is added only when the debug menu
    // is disabled, and 65536 is added only for modal dialogs.
    super(0x860 |
            (!Debug.isDebugMenuEnabled() ? 16 : 0) |
            (isModal ? 65536 : 0),
            icon, title, header, detail, parent);

    this.linkAction = new OpenUrlAction(linkLabel, url, title, parent);
  }


  @Override
  protected Button createButtons(@NotNull final ButtonBar buttonBar, @NotNull final MnemonicAssigner mnemonicAssigner)
  {
    // The link button is created first and is the value handed back to the base class, even when
    // an affirmation button follows.
    final Button linkButton = createButton(this.linkAction, ButtonRole.OTHER, buttonBar, mnemonicAssigner);

    if (this.affirmationText != null)
      createButton(this.affirmationText, 2, ButtonRole.AFFIRMATION, buttonBar, mnemonicAssigner);
    // Cancel reports -1 and gets no mnemonic assigner, so it takes no mnemonic.
    createButton(this.cancelText, -1, ButtonRole.CANCEL, buttonBar, null);
    return linkButton;
  }

  public void setAffirmationText(@NotNull final String affirmationText)
  {
    this.affirmationText = affirmationText;
  }

  public void setCancelText(@NotNull final String cancelText)
  {
    this.cancelText = cancelText;
  }
}
