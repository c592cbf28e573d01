package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Maps ids to the objects they were handed out for.
 */
public class IdMap extends HashMap {

	/**
	 * Takes the object out of the map, as its holder unregisters it, and returns the id under
	 * which it was handed out, or null when it was not.
	 */
	@Nullable
	public Object removeValue(@Nullable Object value) {
		for (Iterator<Map.Entry> entries = entrySet().iterator(); entries.hasNext(); ) {
			final Map.Entry entry = entries.next();
			if (Objects.equals(entry.getValue(), value)) {
				final Object id = entry.getKey();
				entries.remove();
				return id;
			}
		}
		return null;
	}
}
