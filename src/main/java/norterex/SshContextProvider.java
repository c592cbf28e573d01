package norterex;

import java.io.File;

import org.jetbrains.annotations.Nullable;

import com.miratra.dvcs.transport.ssh.SshCredentials;

/**
 * Where SSH connections find and keep the credentials per user and host, and open private key
 * files.
 */
public interface SshContextProvider {

	/**
	 * @return the application context new credentials are created with
	 */
	AppContext2 getContext();

	/**
	 * @param userName the user, or null to match any user of the host
	 * @return the stored credentials, or null when there are none
	 */
	@Nullable
	SshCredentials findCredential(String userName, String host);

	/**
	 * Stores the credentials, replacing those stored for the same user and host.
	 */
	void storeCredential(SshCredentials credential);

	/**
	 * @return the credential for the private key file, shared by all users of that file
	 */
	KeyFileCredential openForFile(File file);
}
