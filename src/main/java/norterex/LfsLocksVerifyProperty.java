/*
 * Boolean setting, off by default and applied without restart, that RemoteFetchAction.refreshLocks
 * checks before touching LFS lock files.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class LfsLocksVerifyProperty
        extends @QPropDescB(key="pull.queryRemoteLfsLocks", def=false, needsRestart=false, desc="Specifies whether NorteRex should query remote LFS locks on Pull.") BooleanProperty
{
}
