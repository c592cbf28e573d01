/*
 * Read-only lookup of colors by string key, with a fallback key and a default.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

public interface KeyedColorSource {
	@Nullable Color getColor(String key);
	@Nullable Color getColorOr(String preferredKey, @Nullable String fallbackKey, @Nullable Color defaultValue);
}
