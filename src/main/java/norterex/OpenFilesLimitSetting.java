/*
 * Integer preference open.maxFiles, ranging from 1 to 99 with a default of 3 and no restart
 * needed; OpenFilesGuard uses it as its soft limit.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class OpenFilesLimitSetting
        extends @QPropDescI(key = "open.maxFiles", min = 1, max = 99, def = 3, needsRestart = false, desc = "The maximum number of files which can be opened at once without a warning.") IntProperty { }
