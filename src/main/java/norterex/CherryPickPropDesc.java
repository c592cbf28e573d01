package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

/**
 * System property for a custom prefix on the origin line of cherry-picked commits; when set,
 * NorteRex commits the picks itself.
 */
final class CherryPickPropDesc extends @QPropDescS(key = "cherryPick.shaPrefix",
    alternates = {"cherry-pick.sha-prefix"},
    desc = "By default, NorteRex will invoke `git cherry-pick -x` to tell "
    + "Git to automatically append a `cherry picked from commit ...` "
    + "message to the created commits."
    + " You can use this system property to specify an alternate prefix "
    + "(using a custom prefix was the default behavior of older NorteRex "
    + "versions).") StringProperty
{
}
