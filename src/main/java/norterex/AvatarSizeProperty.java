/*
 * Declares the integer setting avatar.size, ranged 8 to 256, which GravatarCache multiplies by the
 * display's DPI factor.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class AvatarSizeProperty extends @QPropDescI(
   key = "avatar.size", 
   def = 64, 
   min = 8, 
   max = 256, 
   desc = "To change the size of the avatar image, change this option."
) IntProperty {
}
