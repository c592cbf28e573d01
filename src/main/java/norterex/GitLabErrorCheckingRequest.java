/*
 * Turns a GitLab error response body into an ErrorCodeException, but only when the body holds an
 * "errors" array whose first entry is an object with a "message" string. Any other shape makes
 * onError return without throwing. It reuses the basic-auth request plumbing and keeps the client
 * that created it.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class GitLabErrorCheckingRequest extends BasicAuthRequest {

    final GitLabRestClient client;

    GitLabErrorCheckingRequest(GitLabRestClient client, Charset requestCharset, Charset responseCharset, Charset responseDebugCharset, RequestCredentials sslConfig, HttpProxySettings authStore, ProxyCredentials cacheProvider, String... acceptedMimeTypes) {
        super(requestCharset, responseCharset, responseDebugCharset, sslConfig, authStore, cacheProvider, acceptedMimeTypes);
        this.client = client;
    }

    @Override
    protected void onError(int responseCode, JSONObject object) throws ErrorCodeException {
        Object errorsValue = JsonRestClient.getJsonValue(object, "errors", Object.class);
        if (errorsValue == null) {
            return;
        } else if (!(errorsValue instanceof JSONArray)) {
            return;
        } else {
            // Only the first error entry is read and later entries are ignored; the thrown
            // exception carries the HTTP response code with the message.
            Object errorValue = ((List) errorsValue).get(0);
            if (!(errorValue instanceof JSONObject)) {
                return;
            } else {
                String message = JsonRestClient.getJsonValue((JSONObject) errorValue, "message", String.class);
                if (message != null) {
                    throw new ErrorCodeException(message, responseCode);
                }
            }
        }
    }

}
