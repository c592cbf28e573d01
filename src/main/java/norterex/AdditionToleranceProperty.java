/*
 * Declares an integer setting, default 1 and applied without restart, giving how many grandparent
 * commits blame inspects after an apparent file addition to check whether the file was removed
 * just before.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class AdditionToleranceProperty extends com.miratra.q.core.prop.@QPropDescI(key="investigate.additionTolerance", def=1, needsRestart=false, desc="For the blame, in case of an addition, DeepGit will investigate the specified number of grand parent commits to understand whether the file might have been removed immediately before and in this case continue the blame (instead of considering the file as actually added and finish the blame).") IntProperty
{
}
