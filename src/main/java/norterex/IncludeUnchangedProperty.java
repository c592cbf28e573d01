/*
 * Declares the boolean setting log.files.includeUnchanged, default true, applied without restart;
 * LogTreeLoadTask passes its value to TreeDiffWalker as the second flag.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class IncludeUnchangedProperty extends com.miratra.q.core.prop.@QPropDescB( key = "log.files.includeUnchanged", def = true, needsRestart = false, desc = "Specifies whether unchanged files will be loaded for the Git Log's *Files* view. For huge repositories with many files, loading unchanged files into memory may slow down the *Files* view." ) BooleanProperty {
}
