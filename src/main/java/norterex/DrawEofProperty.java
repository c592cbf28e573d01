/*
 * Boolean property, on by default and re-read on each paint, that gates DiffRenderer's line-ending
 * symbols.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class DrawEofProperty extends @QPropDescB( 
	key="styledtext.drawEof", 
	def=true, 
	desc="Set to `false` to disable any drawing of line-ending symbols.",
	needsRestart=false
) BooleanProperty
{
}
