package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Maps ids to the objects they were handed out for.
 */
public class IdMap extends HashMap {

	/**
	 * The id under which the object was handed out, or null when it was not.
	 */
	@Nullable
	public Object keyOf(@Nullable Object value) {
		for (Map.Entry entry : (Iterable<Map.Entry>) entrySet()) {
			if (Objects.equals(entry.getValue(), value)) {
				return entry.getKey();
			}
		}
		return null;
	}
}
