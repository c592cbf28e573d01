package norterex;

/**
 * Base class of abstract injectors; extended by AskPassTransportFactory, HgHttpTransport and SshSessionHandler.
 */
public abstract class AbstractInjector {
}
