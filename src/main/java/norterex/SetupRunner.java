/*
 * Holds the license file, proxy settings, credential store, restarter, task context and frame
 * manager that setup needs. run passes all of them, with the parent window, to
 * RegisterLicenseDialog2.showRegistration. getSetup returns the same license file object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SetupRunner
{
	private final LicenseFile2 setup;
	private final HttpProxySettings settings;
	private final CredentialStore storage;
	private final Restarter network;
	private final TaskContext environment;
	private final FrameManager ui;

	public SetupRunner(@NotNull LicenseFile2 setup, @NotNull HttpProxySettings settings, @NotNull CredentialStore storage, @NotNull Restarter network, @NotNull TaskContext environment, @NotNull FrameManager ui)
	{
		this.setup = setup;
		this.settings = settings;
		this.storage = storage;
		this.network = network;
		this.environment = environment;
		this.ui = ui;
	}

	@NotNull
	public LicenseFile2 getSetup()
	{
		return setup;
	}

	public void run(@NotNull DialogParent parent)
	{
		RegisterLicenseDialog2.showRegistration(setup, settings, storage, network, environment, ui, parent);
	}
}
