/*
 * Fixed set of three ignore modes, each stored in settings as its string value. The private
 * constructor keeps these as the only instances, so modes can be compared with ==. load maps a
 * stored string back to its instance and returns the given default when no string is found or when
 * it matches none.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public class IgnoreMode {
	public static final IgnoreMode NONE = new IgnoreMode("none");
	public static final IgnoreMode IGNORE_LEADING_AND_TRAILING = new IgnoreMode("ignore-leading-and-trailing");
	public static final IgnoreMode IGNORE_ALL = new IgnoreMode("ignore-all");

	private final String value;

	private IgnoreMode(String value) {
		this.value = value;
	}

	public static void store(ValueWriter writer, String key, IgnoreMode mode) {
		writer.putString(key, mode.value);
	}

	@Nullable
	public static IgnoreMode load(ValueReader reader, String key, IgnoreMode defullt) throws DataException {
		String prefString = reader.getString(key, defullt != null ? defullt.value : null);

		if (prefString == null) {
			return defullt;
		}

		// A stored "ignore-all" returns IGNORE_ALL, while an unknown string falls through to
		// defullt.
		for (IgnoreMode mode : Arrays.asList(NONE, IGNORE_LEADING_AND_TRAILING, IGNORE_ALL)) {
			if (mode.value.equals(prefString)) {
				return mode;
			}
		}

		return defullt;
	}
}
