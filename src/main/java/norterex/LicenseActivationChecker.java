/*
 * Checks, after a repository check, whether the license in use fits the repository's Git identity,
 * and warns in a dialog on the UI thread if not. check picks the order: with activation disabled
 * it first compares user.email against the license's feature list, and looks for a commercial
 * address only when no mismatch was reported; otherwise it runs only the commercial-address check.
 * Both paths share the static lastPromptTime, which allows at most one prompt per hour. They also
 * share dialogShown, which keeps a second dialog from opening while one is still up.
 */
package norterex;

import java.util.Date;
import java.util.List;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LicenseActivationChecker {
  
  private static final Date cutoffDate = DateFormats.createDate(2019, 5, 1);
  private static final Logger2 log = LoggerFactory.getLogger("norterex.project.ui");
  private static final String activationServer = SystemProps.getStringProperty("activation.server", "https://www.vendor.example");
  private static final String activationRequestUrl = activationServer + "/api/requestActivation/norterex";
  private static final String activateUrl = activationServer + "/norterex/activate";
  private static final boolean forceActivation = SystemProps.getBooleanProperty("debug.cmode.forceActivation", false);

  /**
   * Static, so disableActivation changes the behaviour of every checker instance from then on.
   */
  private static boolean activationDisabled = false;
  /**
   * Milliseconds of the last prompt from either check. A new prompt needs more than 3600000 ms
   * (one hour) since then. It starts at 0, so the first qualifying check can prompt.
   */
  private static volatile long lastPromptTime;
  /**
   * Set on the UI thread just before a dialog is shown, and cleared when that dialog's option
   * handler runs.
   */
  private static volatile boolean dialogShown;

  public static void disableActivation() {
    activationDisabled = true;
  }

  /**
   * Builds the registration page address with optional name and email query parameters, each
   * percent-encoded. "?" is added only when at least one value is non-null, and "&" only when both
   * are. So a call with only an email gives a query of just email=..., and a call with neither
   * ends at the trailing slash. An extra path segment is inserted when ReadOnlyGuard is enabled.
   */
  public static String buildRegisterNonCommercialUrl(@Nullable String userName, @Nullable String userEmail) {
    StringBuilder url = new StringBuilder();
    url.append("https://www.vendor.example/");
    if (ReadOnlyGuard.isEnabled()) {
      url.append("cn/");
    }
    url.append("norterex/register-non-commercial/");

    boolean needQuery = userName != null || userEmail != null;
    if (needQuery) {
      url.append("?");
    }

    if (userName != null) {
      url.append("name=");
      url.append(TextUtils.percentEncode(userName));
    }

    if (userEmail != null) {
      if (userName != null) {
        url.append("&");
      }
      url.append("email=");
      url.append(TextUtils.percentEncode(userEmail));
    }

    return url.toString();
  }

  private final ReviewLicense reviewLicense;
  private final TrialState trialState;
  private final HttpProxySettings proxySettings;
  private final ProxyCredentials proxyCredentials;
  private final TaskContext taskContext;

  public LicenseActivationChecker(@NotNull ReviewLicense reviewLicense, @NotNull TrialState trialState,
                                  @NotNull HttpProxySettings proxySettings, @NotNull ProxyCredentials proxyCredentials,
                                  @NotNull TaskContext taskContext) {
    this.reviewLicense = reviewLicense;
    this.trialState = trialState;
    this.proxySettings = proxySettings;
    this.proxyCredentials = proxyCredentials;
    this.taskContext = taskContext;
  }

  /**
   * Any dialog is posted with UiThread.asyncExec, so check returns without waiting for the user.
   */
  public void check(GitRepoSnapshot repository) {
    DialogParent dialogParent = UiThread.getDisplay().getRootParent();
    // A reported email mismatch skips the commercial-email check for this call, so at most one of
    // the two dialogs is queued per check.
    if (activationDisabled) {
      boolean mismatchDetected = checkEmailMismatch(repository, reviewLicense, dialogParent);
      if (!mismatchDetected) {
        checkCommercialEmail(repository, reviewLicense, trialState, dialogParent);
      }
    } else {
      checkCommercialEmail(repository, reviewLicense, trialState, dialogParent);
    }
  }

  /**
   * Returns true when user.email is set and is not in the license's feature list; check then skips
   * the commercial test. It returns true even when the hourly limit stops the prompt. A license
   * without a feature list, or a snapshot without a config, counts as no mismatch.
   */
  private static boolean checkEmailMismatch(@NotNull final GitRepoSnapshot repository, @NotNull final ReviewLicense reviewLicense, @NotNull final DialogParent dialogParent) {
    final License license = reviewLicense.getLicense();
    if (!license.hasFeatureList()) {
      return false;
    }
    List<String> features = license.getFeatures();
    Config config = repository.getConfig();
    if (config == null) {
      return false;
    }
    // An email that trimToNull turns into null counts as no mismatch.
    final String userEmail = TextUtils.trimToNull(config.getString("user", null, "email"));
    if (userEmail != null && !features.contains(userEmail)) {
      long now = System.currentTimeMillis();
      // Example: a prompt at time T blocks new prompts up to and including T + 3600000 ms. The
      // first call after that updates lastPromptTime and prompts again.
      if (now <= lastPromptTime + 3600000L) {
        return true;
      }
      lastPromptTime = now;
      log.warn("Detected mismatch between community license and Git email address.");
      UiThread.asyncExec(new Runnable() {
        @Override
        public void run() {
          // A dialog from either check that is still open stops this one. Because lastPromptTime
          // was already updated, the skipped prompt waits out another hour.
          if (dialogShown) {
            return;
          }
          dialogShown = true;

          // userName is read from the captured config only when the runnable runs on the UI
          // thread, while userEmail is the value read earlier.
          String userName = config.getString("user", null, "name");
          StringBuilder message = new StringBuilder();
          message.append("Please request a license for your Git email address at [");
          message.append(buildRegisterNonCommercialUrl(userName, userEmail));
          message.append(" www.vendor.example].");
          // Shown with a 30000 ms countdown and a single Continue option.
          CountdownDialog dialog = new CountdownDialog(
              67616,
              IconLabel.WARNING,
              "Community License",
              30000,
              "The licensed email does not fit your Git email address.",
              message.toString(),
              "Continue",
              dialogParent);
          dialog.createButtons(new MarkupParser(), new UrlMenuProvider());
          dialog.show(new OptionHandler() {
            @Override
            public void handleOption(final int option) {
              // Cleared whatever option was chosen, so a later qualifying check can show a dialog
              // again.
              dialogShown = false;
            }
          });
        }
      });
      // Returned as soon as the dialog is queued, before the user has seen it.
      return true;
    }
    return false;
  }

  /**
   * Warns when a non-commercial license is used from a repository whose configured user email is
   * accepted by the license class's static address check.
   */
  private static void checkCommercialEmail(@NotNull GitRepoSnapshot repository, @NotNull ReviewLicense reviewLicense,
                                           TrialState trialState, @NotNull DialogParent dialogParent) {
    long now = System.currentTimeMillis();

    // Returns early for a commercial license, for any recorded trial end, and for trial builds
    // with the debug menu on. Only a non-commercial license outside a trial goes on.
    if (!reviewLicense.getLicense().isNonCommercial() || trialState.getTrialEnd() != null || (Debug.isDebugMenuEnabled() && BuildInfo5.getInstance().isTrial())) {
      return;
    }

    // prompt at most once per hour
    if (now <= lastPromptTime + 3600000L) {
      return;
    }

    // If the config fails to open, userEmail stays null, which ends the check without a prompt.
    String userEmail = null;
    try {
      // Reads this repository's own config file rather than the snapshot's parsed Config used by
      // the mismatch check.
      NorteRexConfig thisRepositoryGitConfig = NorteRexConfig.open(repository.getDirectory(), repository.getFs());
      userEmail = thisRepositoryGitConfig.getValue(ConfigKey.userEmail);
    } catch (NorteRexException e) {
      // ignore
    }

    if (userEmail == null || !ReviewLicense.isTrustedAddress(userEmail)) {
      return;
    }

    // Updated on the calling thread before the dialog is queued. Checks made within the next hour
    // return early even if the dialog has not opened yet.
    lastPromptTime = now;
    log.warn("Detected commercial email '" + userEmail + "' for '" + repository.getDirectory() + "'");

    UiThread.asyncExec(new Runnable() {
      @Override
      public void run() {
        if (dialogShown) {
          return;
        }
        dialogShown = true;
        StringBuilder message = new StringBuilder();
        message.append(AppLocations.getSecondaryPath()).append(" is only free for non-commercial use.\n\n");
        message.append("Please contact your administrator who might already have a license file for your company.\n\n");
        message.append("Commercial licenses can be purchased at [https://www.vendor.example/norterex/purchase].");
        MessageDialog dialog = MessageDialog.showWarning(
            "Commercial Usage",
            "You seem to use " + AppLocations.getSecondaryPath() + " in a commercial environment.",
            message.toString(),
            true,
            dialogParent);
        dialog.createButtons(new MarkupParser(), new UrlMenuProvider());
        // The warning closes on its own after 30 seconds.
        dialog.setAutoCloseSeconds(30);
        dialog.show(new OptionHandler() {
          @Override
          public void handleOption(final int option) {
            dialogShown = false;
          }
        });
      }
    });
  }
}
