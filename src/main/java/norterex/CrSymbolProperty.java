/*
 * String property for the symbol DiffRenderer draws for a lone CR ending and before LF in CRLF.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

final class CrSymbolProperty extends @QPropDescS( 
	key="styledtext.lineEnding.cr", 
	def="⭰", 
	desc="The symbol used for drawing the old MacOS line-ending (\\\\r)." ,
	suggestions="⭰,⏎,␍,⬅"
) StringProperty
{
}
