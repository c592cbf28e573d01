/*
 * Declares the string property gitflow.finishFeature.message, a MessageFormat template that
 * defaults to Finish {0}. FinishFeatureDialog fills it with the feature name, and a change takes
 * effect without a restart.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

final class FinishFeatureMessageDesc extends @QPropDescS (key = "gitflow.finishFeature.message", def = "Finish {0}", needsRestart = false, desc = "The message template used for finishing a feature. `${0}` will be replaced with the feature name. A pair of single quotes can be used to quote any arbitrary characters except single quotes. A single quote itself must be represented by doubled single quotes ''.") StringProperty {
}
