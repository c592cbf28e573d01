/*
 * Declares the boolean setting "repository.makeNameUnique", off by default and applied without a
 * restart; its description ties it to adding number suffixes so that new repository names do not
 * collide with existing ones.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class MakeNameUniqueProp extends com.miratra.q.core.prop.@QPropDescB(
   key = "repository.makeNameUnique",
   def = false,
   needsRestart = false,
   desc = "When creating a new or adding a yet unknown repository to NorteRex, e.g. by dropping a directory onto the *Repositories* view, NorteRex will use the directory name as name for the repository. This could lead to equally named repositories. When setting this option to `true`, NorteRex will append number suffixes to ensure that the new repository names don't collide with already existing ones."
) BooleanProperty {
}
