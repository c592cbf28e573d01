/*
 * Creates one ClientEnvironment per repository from a shared config and event sink. Priority is
 * always 0, so the pool's plain open is used, and the factory passes itself as the environment's
 * factory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class DefaultEnvironmentFactory implements EnvironmentFactory {
    private final ClientConfig config;
    private final ScanOptions eventSink;

    public DefaultEnvironmentFactory(ClientConfig config, ScanOptions eventSink) {
        this.config = config;
        this.eventSink = eventSink;
    }

    @Override
    @NotNull
    public ClientEnvironment createClientEnvironment(@NotNull RepositoryRoot repository) {
        return new ClientEnvironment(repository, this.config, this, this.eventSink, 0);
    }

}
