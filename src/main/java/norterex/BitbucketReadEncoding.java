/*
 * Declares the string property bitbucket.encoding.read, defaulting to UTF-8, which BitbucketClient
 * uses as its read charset.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

final class BitbucketReadEncoding
        extends @QPropDescS(key = "bitbucket.encoding.read",
        def = "UTF-8",
        desc = "Encoding to be used for reading from Bitbucket REST API"
) StringProperty {
}
