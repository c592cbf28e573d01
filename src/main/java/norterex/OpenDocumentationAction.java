/*
 * Builds a documentation URL that includes the running build's version and tries to open it in a
 * browser. If the launcher reports failure, it shows an asynchronous error dialog under the given
 * parent, giving the URL to open by hand.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class OpenDocumentationAction extends UiAction {

    private final DialogParent parent;

    public OpenDocumentationAction(@NotNull DialogParent parent) {
        this.parent = parent;
    }

    @Override
    protected void executeAction() {
        final String url = "http://www.vendor.example/product/documentation/" + BuildInfo5.getInstance().getVersion() + "/show";
        if (BrowserLauncher.openUrl(url))
            return;

        Dialogs.showErrorAsync(
          getName(),
          "Could not open your browser.",
          "Please open the following URL yourself in the browser: " + url,
          false,
          parent);
    }
}
