/*
 * Dialog that asks the user to paste the code Bitbucket generates after browser authorization.
 * Opening the dialog launches the browser at the authorize URL, which also appears as a read-only
 * field for manual use. Confirming disables the cursor and both buttons and hands the code to an
 * AccessTokenFetcher on the task executor. That fetcher later re-enables the controls and, on
 * success, calls back into superOnAffirmation. The package-private fields exist so the fetcher can
 * reach the callback, stores and code field.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

final class AuthCodeDialog extends ValidatedDialog {
    static final Logger2 LOG = LoggerFactory.getLogger("norterex.bitbucket");

    private final String authorizeUrl;
    final TokenCallback callback;
    final HttpProxySettings requestFactory;
    final CredentialStore tokenStore;
    private final TaskContext executor;
    final FingerprintStore hostingProviders;
    final DialogParent dialogParent;
    TextEntryField codeField;

    public AuthCodeDialog(@NotNull TokenCallback callback, @NotNull HttpProxySettings requestFactory, @NotNull CredentialStore tokenStore, @NotNull TaskContext executor, @NotNull FingerprintStore hostingProviders, @NotNull DialogParent progress) {
        super(268437616, "Enter the generated code", "Authenticate at Bitbucket and enter the generated token", progress);
        // The authorize URL uses the client key from BitbucketApi and asks for a code response,
        // which is what the user pastes back.
        this.authorizeUrl = "https://bitbucket.org/site/oauth2/authorize?client_id=" + BitbucketApi.altClientKey + "&response_type=code";
        this.callback = callback;
        this.requestFactory = requestFactory;
        this.tokenStore = tokenStore;
        this.executor = executor;
        this.hostingProviders = hostingProviders;
        this.dialogParent = progress;
        this.setTitle("Request Access Token");
    }

    @Override
    protected void onOpened() {
        super.onOpened();
        // The browser is launched after the superclass has finished opening, so the dialog is
        // already visible when the browser appears.
        BrowserLauncher.openUrl(this.authorizeUrl);
    }

    @Override
    protected void onAffirmation() {
        String code = this.codeField.getRequiredText();
        Shell shell = this.getShell();
        // The busy cursor and disabled buttons stop a second submission while the fetch runs;
        // AccessTokenFetcher undoes all three on the UI thread.
        shell.setCursor(UiThread.getSystemCursor(1));
        this.affirmativeAction().setEnabledByUser(false);
        this.cancelAction().setEnabledByUser(false);
        // The inherited onAffirmation is not called here, so the dialog stays open until the
        // fetcher succeeds and calls superOnAffirmation.
        this.executor.execute(new AccessTokenFetcher(this, code, shell));
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        Composite result = WidgetFactory.createOutlinedComposite(parent);
        this.codeField = new TextEntryField("Code", false, result);
        this.codeField.applyStyle(this.layout);
        TextEntryField urlField = new TextEntryField("Link", false, result);
        urlField.applyStyle(this.layout);
        urlField.setEditable(false);
        urlField.setValue(this.authorizeUrl);
        // Rows and columns are added in order: the code field takes the first row, the explanatory
        // label spans three columns in the second, and the URL field takes the third.
        GridLayoutHelper rows = GridLayoutHelper.createGrid(result);
        rows.addColumnScaled();
        rows.addColumnPadding();
        rows.addColumnGrow();
        rows.placeItem(this.codeField, rows.addRowFixed(), 0);
        rows.addColumnFixed();
        // The label's wrap width is 400 scaled by the DPI factor, so for example a factor of 2
        // gives 800.
        rows.placeSpan(TextControls.createWrappedLabel("Your browser should have opened automatically, let you authenticate with your preferred account at Bitbucket and grant access to " + AppLocations.getSecondaryPath() + ". If this didn't happen, manually open following link:", UiThread.getEventQueue().getSmallFont(), 400 * DpiUtil.getDpiFactor(result), result), rows.addRowFixed(), 0, 1, 3);
        rows.addColumnFixed();
        rows.placeItem(urlField, rows.addRowFixed(), 0);

        return result;
    }

    // Runs the inherited affirmation once the token has been received.
    void superOnAffirmation() {
        super.onAffirmation();
    }

}
