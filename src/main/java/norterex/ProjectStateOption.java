/*
 * Declares the boolean setting, with a default of true, that AbstractProjectStateCache reads once
 * to decide whether journal updates are scheduled at all; the annotation also lists an alternate
 * key name.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class ProjectStateOption extends com.miratra.q.core.prop.@QPropDescB(
  key = "projectState.enabled",
  alternates= {"project-state.enabled"},
  def = true,
  desc =
    "By default, NorteRex will populate the Journal. This may slow down the program " +
    "for large repositories. To disable the scan, set the value to `false`."
) BooleanProperty
{
  ProjectStateOption()
  {
  }
}
