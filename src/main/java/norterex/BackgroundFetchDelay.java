/*
 * Integer preference holding the background fetch period in seconds. It defaults to 1800 (30
 * minutes), takes effect without a restart, and is also read under an alternate key.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class BackgroundFetchDelay extends
        @QPropDescI(
                key = "background.fetch.delay",
                def = 30 * 60,
                needsRestart = false,
                alternates = "repositories.background.fetch.delay",
                desc = "The delay\\/frequency in seconds for which NorteRex will fetch /remote/ repositories, if enabled in the Preferences, section *Background Commands*.")
IntProperty {
}
