/*
 * Declares the boolean setting log.files.detectRenames, default true, applied without restart and
 * also read under log.detectRenames; LogTreeLoadTask passes its value to TreeDiffWalker.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class DetectRenamesProperty extends com.miratra.q.core.prop.@QPropDescB( key = "log.files.detectRenames", def = true, needsRestart = false, alternates = "log.detectRenames", desc = "Specifies whether renames will be computer for the Git Log's *Files* view. In rare cases (large commits with many additions and removals and large files), rename detection may slow down the *Files* view significantly." ) BooleanProperty {
}
