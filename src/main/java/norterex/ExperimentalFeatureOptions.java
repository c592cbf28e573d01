/*
 * Exposes the experimental features option as one constant, read once when the class is first
 * initialized.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

public class ExperimentalFeatureOptions
{

	/**
	 * The value is fixed when the class loads, so changing the option afterwards has no effect
	 * until the next start.
	 */
	public static final boolean experimentalFeaturesEnabled = new @QPropDescB( key = "experimentalFeaturesEnabled", desc = "Set this option to `true` to enable experimental features. Experimental features may affect the overall stability of NorteRex. *There is no guarantee that experimental features will remain present in future NorteRex versions*.", def = false ) ExperimentalFeatureOption().getValue();

}
