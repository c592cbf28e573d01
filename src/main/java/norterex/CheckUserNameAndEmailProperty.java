/*
 * Declares the boolean setting, on by default and applied without restart, that
 * GitCommitAction.checkUserConfig reads before every commit to check the user name and email.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class CheckUserNameAndEmailProperty extends @QPropDescB(
        key = "commit.checkForValidUserNameAndEmail",
        def = true,
        needsRestart = false,
        desc = "If `true`, the commit command will show an error dialog if the user or email were not " +
                "configured correctly and consequently (most likely) will fail anyway."
) BooleanProperty {
}
