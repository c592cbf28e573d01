/*
 * String property for the symbol DiffRenderer draws for each marked tab, read once at class load.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

final class TabSymbolProperty extends @QPropDescS( 
	key="styledtext.whitespace.tab", 
	def="»", 
	desc="The symbol used for drawing the tab character."
) StringProperty
{
}
