/*
 * Declares the string setting avatar.serverUrl, the URL pattern GravatarCache formats with the
 * email's MD5 hex hash and pixel size to download each avatar.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

final class AvatarServerUrlProperty extends @QPropDescS(
   key = "avatar.serverUrl", 
   def = "http://www.gravatar.com/avatar/{0}.jpg?s={1}", 
   desc = "The URL pattern for requesting the avatar displayed in the Log's *Details View*.\n\n# `{0}` will be replaced by the MD5-hash of the lowercase email\n# `{1}` will be replaced by the avatar size"
) StringProperty {
}
