/*
 * Declares the integer setting compare.innerlineChangeThreshold, default 50 and at most 100, a
 * percent ratio of changed to unchanged tokens.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class InnerlineThresholdOption extends @QPropDescI(
    key    = "compare.innerlineChangeThreshold",
    max    = 100,
    def    = 50,
    desc   = "The maximum ratio of changed vs. unchanged tokens (in percent) up to which an inner-line change detection will be performed.") IntProperty
{
}
