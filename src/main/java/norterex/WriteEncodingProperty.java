/*
 * Declares the gitlab.encoding.write string setting, defaulting to UTF-8, for encoding request
 * bodies sent to GitLab.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

final class WriteEncodingProperty
	extends com.miratra.q.core.prop.@QPropDescS(key = "gitlab.encoding.write", def = "UTF-8", desc = "Encoding to be used for writing to GitLab REST API") StringProperty
{
}
