/*
 * Declares the integer property compare.innerlineChangeThresholdMinLines, default 3: the minimum
 * block size in lines counted for the changed-to-unchanged token ratio.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class InnerlineMinBlockLinesProp
		extends @QPropDescI(key = "compare.innerlineChangeThresholdMinLines",
				def = 3,
				desc = "The minimum size of a block (in lines) which will be considered as significant for the changed vs. unchanged tokens ration.") IntProperty {
}
