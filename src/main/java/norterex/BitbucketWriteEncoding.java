/*
 * Declares the string property bitbucket.encoding.write, defaulting to UTF-8, which
 * BitbucketClient uses as its write charset.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

final class BitbucketWriteEncoding
        extends @QPropDescS(key = "bitbucket.encoding.write",
        def = "UTF-8",
        desc = "Encoding to be used for writing to Bitbucket REST API"
) StringProperty {
}
