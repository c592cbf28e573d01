/*
 * Application-wide settings context that is itself Persistable and hands out each settings group
 * through its own getter; every getter is marked @NotNull, so callers use the result without a
 * null check.
 */
package norterex;

import com.miratra.dvcs.transport.ssh.SshSettings;
import org.jetbrains.annotations.NotNull;

public interface AppContext3 extends Persistable {

	@NotNull
	RepositoryOptions getRepositoryOptions();

	@NotNull
	RefSettings getRefSettings();

	@NotNull
	DateFormatSettings getDateFormatSettings();

	@NotNull
	MergeSettings getMergeSettings();

	/**
	 * The SSH settings type comes from the SSH transport package, not from this package.
	 */
	@NotNull
	SshSettings getSshSettings();

	@NotNull
	GitSettings2 getGitSettings();

	@NotNull
	BlamePreferences getBlamePreferences();

	@NotNull
	SettingsHolder getSettingsHolder();

	@NotNull
	CompareSettings getCompareSettings();

	@NotNull
	Lifecycle getLifecycle();

	@NotNull
	UpdateSettings getUpdateSettings();

	@NotNull
	HttpProxySettings getProxySettings();

	@NotNull
	CredentialStore getCredentialStore();

	@NotNull
	Refreshable6 getRefreshable();

	@NotNull
	Enableable getEnableable();

	@NotNull
	BooleanSetting getBooleanSetting();
}
