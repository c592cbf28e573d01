/*
 * Boolean setting under key core.merge.shortCommitMessage with default false; MergeCommand3 reads
 * it once to choose its short merge message.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class ShortMergeMessageProperty extends @QPropDescB(key = "core.merge.shortCommitMessage", def = false, desc = "When merging, Git's verbose default messages are used. If you prefer shorter, " + "easier readable messages (as default until NorteRex 5), set this value to `true`.") BooleanProperty {
}
