/*
 * Declares the gitlab.encoding.read string setting, defaulting to UTF-8, for decoding GitLab REST
 * responses.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

final class ReadEncodingProperty
	extends com.miratra.q.core.prop.@QPropDescS(key = "gitlab.encoding.read", def = "UTF-8", desc = "Encoding to be used for reading from GitLab REST API") StringProperty
{
}
