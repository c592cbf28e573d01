package norterex;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class JsonResult {
	/**
	 * Null when no return type was asked for.
	 */
	public final Object value;
	public final Map headers;

	JsonResult(@Nullable Object value, Map headers) {
		this.value = value;
		this.headers = headers;
	}
}
