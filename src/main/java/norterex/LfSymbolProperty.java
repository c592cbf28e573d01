/*
 * String property for the symbol DiffRenderer draws for an LF ending, and after CR in CRLF.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

final class LfSymbolProperty extends @QPropDescS( 
	key="styledtext.lineEnding.lf", 
	def="↲", 
	desc="The symbol used for drawing the Unix line-ending (\\\\n)." ,
	suggestions="↲,⤶,␊,⬇"
) StringProperty
{
}
