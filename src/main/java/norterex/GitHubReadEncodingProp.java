/*
 * Declares string property github.encoding.read, default UTF-8, naming the charset for reading
 * GitHub responses.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

final class GitHubReadEncodingProp
extends @QPropDescS(key="github.encoding.read", def="UTF-8", desc="Encoding to be used for reading from GitHub REST API") StringProperty {
    GitHubReadEncodingProp() {
    }
}
