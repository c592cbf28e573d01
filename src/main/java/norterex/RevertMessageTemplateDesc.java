/*
 * Declares the string property revert.commitMessageTemplate behind the revert commit message. Its
 * description documents the ${message}, ${sha} and \\n substitutions that RevertCommand applies.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

final class RevertMessageTemplateDesc
  extends com.miratra.q.core.prop.@QPropDescS( key = "revert.commitMessageTemplate", needsRestart = false, desc =
  "Use this option to customize the commit message used by the Revert command: "
  + "`${message}` will be substituted by the commit's message, "
  + "`${sha}` will be substituted by the commit's SHA and "
  + '\\' + '\\' + "n will be substituted by a newline character.\n\n"
  + "*Example*\n\n"
  + "`Revert ${sha}" + '\\' + '\\' + "n" + '\\' + '\\' + "n${message}.`" ) StringProperty
{
}
