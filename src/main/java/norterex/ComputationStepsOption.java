/*
 * Declares the integer setting compare.innerLineMaxComputationSteps, default 1000000 and at most
 * 100000000, which bounds the work of one block comparison in the token diff.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class ComputationStepsOption extends @QPropDescI(
    key    = "compare.innerLineMaxComputationSteps",
    def    = 1000000,
    max    = 100000000,
    desc   = "Specifies the maximum number of computation steps for the token-based diff " +
             "part (for a single left block vs. right block comparison). Increasing this " +
             "value may result in a significantly slower UI.") IntProperty
{
}
