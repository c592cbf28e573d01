/*
 * Integer setting from 100 to 50000, default 10000, giving the line length at which
 * BinaryFileDetector treats a file as binary; changes apply without a restart.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class LineLengthLimitOption extends @QPropDescI(
        key = "compare.text.maxLineLength",
        min = 100,
        max = 50000,
        def = 10000,
        needsRestart = false,
        desc = "If this line length limit is exceeded, a file is considered binary."
) IntProperty {
}
