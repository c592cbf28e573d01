/*
 * Integer setting, default 1000, that FileNameCompleter reads on every complete call to limit how
 * many items it builds.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class MaxEntriesOption extends @QPropDescI(
    key = "commit.fileCompletion.maxEntries", def = 1000,
    desc = "In the Commit message input field you can trigger a file name completion using Ctrl+Space. This " +
        "option limits the maximum number of displayed entries."
) IntProperty {
}
