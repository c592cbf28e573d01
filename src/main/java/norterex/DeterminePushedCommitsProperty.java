/*
 * Boolean system-property setting, default false, whose value ProjectStateEvaluator reads once and
 * passes to TrackingGraph.build.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * The key, default and description come from the annotation on the extended type, and the class
 * body adds nothing.
 */
final class DeterminePushedCommitsProperty extends @QPropDescB(
        key = "journal.determinePushedCommits",
        def = false,
        desc =
                "Set this system property to `true`, to have NorteRex consider *all* remote branches (not just the tracked remote branch) "
                        + "when determining /pushable/ vs. /pushed/ commits. This will especially be useful to see already /pushed/ commits "
                        + "for local branches which do not have a tracked branch.\n\n*Warning*\n\n"
                        + "Depending on the size of your repository and the number/age of your remote branches, using this system property "
                        + "may result in significant performance losses."
) BooleanProperty {
}
