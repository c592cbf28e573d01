/*
 * Declares the boolean preference, default false and applied without restart, that
 * CopyRelativePathAction reads through CopyPathActionBase.useBackslash.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class UseBackslashPathProperty
	extends @QPropDescB(key = "copyRelativePath.useBackslash",
		def = false,
		needsRestart = false,
		desc = "If set to `true`, the 'Copy Relative Path' command will use backslashs ('\\') instead of forward-slashes ('/').") BooleanProperty
{
}
