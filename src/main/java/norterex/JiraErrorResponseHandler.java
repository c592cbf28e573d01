/*
 * Turns an error response's JSON body into an exception for a basic-auth request. The first
 * message of the "errorMessages" array wins. Otherwise the string values of the "errors" object
 * are joined into one message that carries the status code. When neither holds text, onError
 * returns without throwing.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;

import lombok.SneakyThrows;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class JiraErrorResponseHandler extends BasicAuthRequest {

    final IssueUpdater updater;

    JiraErrorResponseHandler(final IssueUpdater updater, final Charset contentCharset, final Charset inputCharset, final Charset outputCharset, final RequestCredentials credentialsProvider, final HttpProxySettings proxySettings, final ProxyCredentials credentialsSet, final String... query) {
        super(contentCharset, inputCharset, outputCharset, credentialsProvider, proxySettings, credentialsSet, query);
        this.updater = updater;
    }

    @Override
    @SneakyThrows
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void onError(final int statusCode, final JSONObject errorData) {
        // Only the array's first element is checked; if it is not a string, the "errors" object is
        // tried next, even if later elements are strings.
        final Object messages = errorData.get("errorMessages");
        if (messages instanceof JSONArray) {
            final JSONArray array = (JSONArray)messages;
            if (array.size() > 0) {
                final Object error = array.get(0);
                if (error instanceof String)
                    throw new IOException((String)error);
            }
        }

        // Values are joined in the map's iteration order, e.g. {"summary":"Field
        // required","priority":"Bad"} gives "Field required\nBad" or the reverse. Values that are
        // not strings are skipped.
        final Object errors = JsonRestClient.getJsonValue(errorData, "errors", Object.class);
        if (errors instanceof JSONObject) {
            final StringBuilder buffer = new StringBuilder();
            final JSONObject nested = (JSONObject)errors;
            for (final Object key : nested.keySet()) {
                final Object entry = nested.get(key);
                if (entry instanceof String) {
                    if (buffer.length() > 0)
                        buffer.append("\n");
                    buffer.append(entry);
                }
            }

            if (buffer.length() > 0)
                throw new ErrorCodeException(buffer.toString(), statusCode);
        }
    }
}
