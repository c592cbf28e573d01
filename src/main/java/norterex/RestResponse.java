/*
 * Abstraction over one HTTP exchange: request body output, response body or error stream, headers
 * and status code, as used by JsonRestClient.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public interface RestResponse {
	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream();

	Map getHeaders();

	String getHeader(String name);

	InputStream getErrorStream();

	int getResponseCode() throws IOException;
}
