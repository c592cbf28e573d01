package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Callbacks for one license server exchange; sendLicenseRequest calls exactly one of them for each
 * request.
 */
public interface LicenseUpdateListener {
    /**
     * Invoked in case of an error.
     */
    void onError();

    /**
     * Invoked to show a message.
     *
     * @param message  the subject of the message
     * @param info     the details of the message
     * @param severity the severity of the message; the lowest two bits contain the level:
     *                 0 information, 1 warning, otherwise error
     */
    void onMessage(String message, String info, int severity);

    /**
     * Invoked when the server returned an empty response.
     */
    void onEmptyResponse();

    /**
     * Invoked when the server returned an incomplete message.
     */
    void onInvalidResponse();

    /**
     * Invoked when the received license does not have a valid status.
     *
     * @param newStatus the status of the received license
     */
    void onNewLicense(@NotNull LicenseStatus newStatus);

    /**
     * Invoked when the license received matched the currently cached license.
     */
    void onUnchanged();

    /**
     * Invoked with the raw data of a new license file received from the
     * license server.
     */
    void onNewLicenseData(@NotNull byte[] serverRawBytes);
}
