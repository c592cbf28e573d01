/*
 * Relays the result of one update check to an UpdateCheckListener on the UI thread. onCheckResult
 * hands its whole body to UiThread.syncExec. Inside, an error is reported on its own through
 * onError. Without an error, each non-null piece of the result is delivered in a fixed order, and
 * onComplete always comes last.
 */
package norterex;

import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

final class CheckResultNotifier extends UpdateCheckTask {

    /**
     * Receives every callback. The constructor accepts null here; a null listener only fails when
     * the posted callback runs.
     */
    final UpdateCheckListener listener;

    CheckResultNotifier(boolean isForceUpdate,
                        ConnectionTimeouts connectionTimeouts,
                        ProxyCredentials proxyCredentials,
                        Map<String,String> defines,
                        UpdateInfo2 updateInfo,
                        DialogParent dialogParent,
                        UpdateCheckListener listener) {
        super(isForceUpdate, connectionTimeouts, proxyCredentials, defines, updateInfo, dialogParent);

        this.listener = listener;
    }

    @Override
    protected void onCheckResult(URL url,
                                 @Nullable UpdateInfo updateInfo,
                                 @Nullable UpdateDetails item,
                                 @Nullable List<UpdateMessage> messages,
                                 @Nullable SurveyConfig feature,
                                 @Nullable IOException error) {
        // The null check and every listener call run inside this lambda, so all of them happen on
        // the UI thread.
        UiThread.syncExec(() -> {
            if (listener == null) {
                throw new IllegalArgumentException("Argument " + "2" + " for @NotNull parameter must not be null");
            }

            // An error takes precedence: when it is set, none of the data callbacks run and
            // neither does onComplete.
            if (error != null) {
                String message;

                // For an unknown host, the exception's own message is used as the host text. Any
                // other IOException gets a message built from the URL's protocol and host only, so
                // the port and path are left out.
                if (error instanceof UnknownHostException) {
                    message = "Unknown host '" + error.getMessage() + "'.";
                } else {
                    message = "Failed to connect to '" + url.getProtocol() + "://" + url.getHost() + "'.";
                }

                listener.onError(message, error);
            } else {
                // Delivery order is info, item, each message in list order, then feature.
                // onComplete still fires when all four are null.
                if (updateInfo != null) {
                    listener.onUpdateInfo(updateInfo);
                }
                if (item != null) {
                    listener.onUpdateItem(item);
                }
                if (messages != null) {
                    for (UpdateMessage message : messages)
                        listener.onMessage(message);
                }
                if (feature != null) {
                    listener.onFeature(feature);
                }

                listener.onComplete();
            }
        });
    }
}
