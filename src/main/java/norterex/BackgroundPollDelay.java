/*
 * Declares the integer property background.poll.delay, default 300 seconds with an alternate key,
 * which BackgroundFetcher reads as its poll interval.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class BackgroundPollDelay
		extends com.miratra.q.core.prop.@QPropDescI(key = "background.poll.delay", def = 300, needsRestart = false, alternates = "repositories.background.poll.delay", desc = "The delay\\/frequency in seconds for which NorteRex will poll (`git ls-remote`) /remote/ repositories, if enabled in the Preferences, section *Background Commands*.") IntProperty
{
}
