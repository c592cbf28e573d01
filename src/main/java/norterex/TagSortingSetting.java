/*
 * Boolean property, default true, read once by AbstractAddTagAction to decide whether larger
 * numbers sort first in the tag list.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class TagSortingSetting extends @QPropDescB(
   key = "tagBranchSorting.reverseNumbers",
   def = true,
   desc = "If `true`, the natural (numeric) order should put larger numbers before smaller ones, e.g. release-11 before release-10 before release-9. Otherwise they are shown increasingly, e.g. release-9 before release-10 before release-11."
) BooleanProperty {
}
