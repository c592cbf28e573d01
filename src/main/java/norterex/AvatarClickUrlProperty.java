/*
 * Declares the string setting avatar.serverUrl.click, the URL pattern GravatarCache formats with
 * an email hash to build each icon's click target.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

final class AvatarClickUrlProperty extends @QPropDescS(
   key = "avatar.serverUrl.click", 
   def = "http://www.gravatar.com/avatar/{0}.jpg?s=256", 
   desc = "The URL pattern for showing the avatar in the Log's *Details View*.\n\n# `{0}` will be replaced by the MD5-hash of the lowercase email\n# `{1}` will be replaced by the avatar size"
) StringProperty {
}
