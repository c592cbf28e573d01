package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Source of a client; creation may fail with a NorteRexException.
 */
public interface ClientSource {

	@NotNull
	TextSource2 createClient() throws NorteRexException;
}
