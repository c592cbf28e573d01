/*
 * Holds a decoded body, possibly null, and the header map built by JsonRestClient.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class JsonResult<T> {
	public final T value;
	public final Map headers;

	JsonResult(@Nullable T value, Map headers) {
		this.value = value;
		this.headers = headers;
	}
}
