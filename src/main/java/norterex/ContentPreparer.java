/*
 * Updates a RichContentPanel's content in two phases. First it lets the panel load data for the
 * input, checking the cancel token. Then, synchronously on the UI thread, it rebuilds the header
 * and body texts along with their link handlers. The UI phase is skipped when the panel's input
 * has changed since this task was created, so a stale update cannot overwrite newer content.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ContentPreparer implements BackgroundTask {
  final Object content;
  final RichContentPanel panel;

  ContentPreparer(RichContentPanel panel, Object content) {
    this.panel = panel;
    this.content = content;
  }

  @Override
  public String getName() {
    return "PrepareContent";
  }

  @Override
  public void execute(@NotNull CancelToken cancelToken) {
    if (content != null) {
      panel.fillContent(content, cancelToken);
    }
    // Stops before touching any widget if the work was cancelled during loading.
    TaskCancelledException.throwIfCancelled(cancelToken);

    Object input = content;
    // The UI phase runs only while contentComposite is not disposed.
    UiThread.syncExecUnlessDisposed(() -> {
      // Compared by identity: another setInput ran in the meantime, and the task it submitted will
      // render instead.
      if (panel.input != input) return;
      // Old handlers are removed before each render so that listeners do not pile up on the same
      // StyledText.
      if (panel.headerLinks != null) {
        panel.headerLinks.uninstall();
        panel.headerLinks = null;
      }
      if (panel.bodyLinks != null) {
        panel.bodyLinks.uninstall();
        panel.bodyLinks = null;
      }

      // Null input hides the content, clears the avatar and empties both texts.
      if (input == null) {
        panel.contentComposite.setVisible(false);
        panel.updateStatus(null);
        panel.headerText.setText("");
        panel.bodyText.setText("");
        return;
      }

      panel.onContentSet(input);

      StyledTextBuilder result = new StyledTextBuilder();
      panel.writeHeader(input, result);
      result.applyTo(panel.headerText);
      panel.headerLinks = LinkListener.install(panel.headerText, panel);

      StyledTextBuilder body = new StyledTextBuilder();
      panel.writeBody(input, body);
      body.applyTo(panel.bodyText);
      panel.bodyLinks = LinkListener.install(panel.bodyText, panel);

      // The scroll size is computed only after the content is visible and laid out, because it is
      // measured from that layout.
      panel.contentComposite.setVisible(true);
      panel.contentComposite.layout();
      panel.updateScrollSize();
      panel.redrawTexts();
    }, panel.contentComposite);
  }
}
