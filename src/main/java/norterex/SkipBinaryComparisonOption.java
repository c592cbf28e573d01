/*
 * Boolean setting, off by default, that turns off comparison of binary files; the hyphenated key
 * is accepted as an alternate name, and changes apply without a restart.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class SkipBinaryComparisonOption extends @QPropDescB(
		key = "compare.skipBinaryComparison",
		def = false,
		needsRestart = false,
		alternates = {"compare.skip-binary-comparison"},
		desc = "To disable the comparison of binary files set this option to `true`. "
				+ "This may be useful if you usually have large binary files in your repository. "
				+ "When read, these files may slow down certain views, e.g. the *Changes* view."
) BooleanProperty {
}
