package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Picks the commit to start from among the refs a remote advertises.
 */
public interface StartCommitProvider {

	boolean accepts(@NotNull TextSource2 advertisedRef);

	TextSource2 getStartSha() throws NorteRexException;
}

