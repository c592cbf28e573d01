/*
 * Boolean option, off by default, that switches experimental features on; its key is
 * experimentalFeaturesEnabled.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class ExperimentalFeatureOption extends com.miratra.q.core.prop.@QPropDescB( key = "experimentalFeaturesEnabled", desc = "Set this option to `true` to enable experimental features. Experimental features may affect the overall stability of NorteRex. *There is no guarantee that experimental features will remain present in future NorteRex versions*.", def = false ) BooleanProperty
{

}
