/*
 * Defines a runtime-changeable integer property, default 2000, that sets the loose-object limit.
 * Below the limit, LooseObjectChecker calls the collector and stays silent; at or above it,
 * LooseObjectChecker schedules a notification, so a count of exactly 2000 notifies.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class MaxLooseObjectsProperty extends @QPropDescI(
  key = "cleanup.maxAllowedLooseObjects",
  def = 2000,
  needsRestart = false,
  desc =
    "The maximum number of objects which are allowed before NorteRex will suggest to *Run Garbage Collector* for the repository "+
    "(i.e. run `git gc`). If you are frequently seeing the *Run Garbage Collector* notification this may be caused by high activity "+
    "in your local repository. To get rid of the notifications in this case, you may increase this system property. "+
    "Note: you shouldn't set this value too high, otherwise the clean up won't be triggered anymore by NorteRex.") IntProperty {}
