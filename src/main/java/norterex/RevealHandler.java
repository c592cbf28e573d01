/*
 * Contract used by RevealAction2: a default root, a check for an already present node, and a
 * loading step that may throw NorteRexException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RevealHandler {

    @NotNull
    Fingerprint getRoot();

    boolean hasNode(@NotNull Revelation revelation);

    @Nullable
    Runnable revealInto(@NotNull Revelation revelation, @NotNull final ProgressMonitor state, @NotNull final CancelToken cancel) throws NorteRexException;

}
