/*
 * An environment factory that wraps another one and returns whatever the wrapped factory creates;
 * CloneOperation passes one to RepositoryCloner when cloning from an SVN source.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GuardedEnvironmentFactory implements EnvironmentFactory {

	final EnvironmentFactory delegate;
    final CloneOperation owner;

	GuardedEnvironmentFactory(CloneOperation owner, EnvironmentFactory clientFactory) {
        this.owner = owner;
		this.delegate = clientFactory;
	}

    @Override
    @NotNull
    public ClientEnvironment createClientEnvironment(@NotNull RepositoryRoot name) {

        ClientEnvironment data = delegate.createClientEnvironment(name);

        return data;
    }
}
