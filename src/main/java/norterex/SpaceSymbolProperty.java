/*
 * String property for the symbol DiffRenderer draws for each marked space, read once at class
 * load.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

final class SpaceSymbolProperty extends @QPropDescS( 
	key="styledtext.whitespace.space", 
	def="·", 
	desc="The symbol used for drawing the space character."
) StringProperty
{
}
