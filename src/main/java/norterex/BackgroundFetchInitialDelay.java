/*
 * Integer preference for how many seconds after startup background fetching begins. It defaults to
 * 30, which BackgroundFetch turns into 30,000 ms. It takes effect without a restart and also
 * answers to an alternate key.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class BackgroundFetchInitialDelay extends
        @QPropDescI(
                key = "background.fetch.initialDelay",
                def = 30,
                needsRestart = false,
                alternates = "repositories.background.fetch.initialDelay",
                desc =
                        "The initial delay in seconds after application startup after which NorteRex will start fetching /remote/ repositories, if enabled in the Preferences, section *Background Commands*. The purpose of this delay is to alleviate the application immediately after startup, where you will usually want to have processing power to be focused on opened repositories (refreshing status, populating *Branches* view and *Journal*).")
IntProperty {
}
