package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Declares the boolean setting that ActionItemWidget reads to force toggle actions onto the entire
 * repository. It defaults to false and applies without a restart, and the annotation carries its
 * key and user-facing description.
 */
final class ForceLocalActionsProperty extends @QPropDescB(
   key = "log.forceLocalActionsOnEntireRepository",
   def = false,
   needsRestart = false,
   desc = "Set to `true` to ignore the Files view selection when invoking a local operation in the Log and instead always perform the operation on all files.\n\nTo perform the operation only on a subset of files, select them in the Files view and invoke the operation from the *context menu*."
) BooleanProperty {
}
