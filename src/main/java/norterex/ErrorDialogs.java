/*
 * Shows a NorteRexException as a warning dialog, either directly or queued onto the UI thread, and
 * builds that dialog from the exception's message and detail.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

public final class ErrorDialogs {
  /**
   * Read once when the class initializes, so later changes to the property are not seen by this
   * field.
   */
  private static final boolean markdownSupport = (new @QPropDescB(
      key = "ui.errorDialog.markdownSupport",
      def = true,
      desc = "Set this option to `false` to disable simple markdown formatting for error dialogs."
  ) MarkdownSupportProp()).getValue();

  public static void showError(NorteRexException ex, boolean appHasLatestVersion, DialogParent window) {
    new CommandFailureDialog(ex, appHasLatestVersion, window).getOption();
  }

  public static void showErrorLater(
      NorteRexException ex,
      boolean appHasLatestVersion,
      DialogParent window
  ) {
    UiThread.asyncExec(
        () -> createErrorDialog(ex, "Command Failed", appHasLatestVersion, window).show(OptionHandler.DUMMY));
  }

  public static BaseDialog createErrorDialog(NorteRexException ex, String title,
                                             boolean appHasLatestVersion, DialogParent parent) {
    // Must run on the SWT thread; showErrorLater gets here through asyncExec.
    UiThread.checkSwtThread();
    String message = ex.getMessage();
    String detail = ex.getDetail();
    String errorDetail;
    String errorMessage;

    // With a detail, the message is the headline, falling back to a generic text if null; without
    // one, the generic text is the headline and the message moves into the detail area.
    if (detail != null) {
      errorMessage = message != null ? message : "Executing a command has failed.";
      errorDetail = detail;
    } else {
      errorMessage = "Executing a command has failed.";
      errorDetail = message;
    }

    MessageDialog dlg = MessageDialog.showWarning(title, errorMessage, errorDetail,
                                                  appHasLatestVersion, parent
    );

    // Buttons with a markup parser and URL menu are added when markdown support is on or the
    // exception is retryable.
    if (markdownSupport || ex.isRetryable()) {
      dlg.createButtons(
          new MarkupParser(false, false, false),
          new UrlMenuProvider()
      );
    }

    return dlg;
  }

}
