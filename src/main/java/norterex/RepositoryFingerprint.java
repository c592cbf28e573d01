/*
 * Fingerprints a repository's Git directory by hashing the absolute path and modification time of
 * each file listed under it. Two fingerprints are equal only when their digests match byte for
 * byte.
 */
package norterex;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jgit.lib.Constants;

public class RepositoryFingerprint {

	public static RepositoryFingerprint computeFingerprint(GitRepositoryHandle repository) {
		File gitDir = repository.getGitDir();
		List<File> treeElms = FileUtils2.listRecursive(gitDir, true);
		File fetchHeadFile = new File(gitDir, "FETCH_HEAD");

		MessageDigest digest = Constants.newMessageDigest();
		for (File f : treeElms) {
			// getBytes uses the platform default charset, so the same tree can hash differently
			// under different defaults.
			digest.update(f.getAbsolutePath().getBytes());
			if (f.equals(fetchHeadFile)) {
				// only the path of FETCH_HEAD counts, not its modification time
				continue;
			}
			digest.update(Constants.encodeASCII(f.lastModified()));
		}
		return new RepositoryFingerprint(digest.digest());
	}

	private final byte[] digest;

	private RepositoryFingerprint(byte[] digest) {
		this.digest = digest;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality requires the exact same class, so a subclass instance never equals a base-class
		// instance.
		return obj != null && obj.getClass() == getClass() && Arrays.equals(digest, ((RepositoryFingerprint) obj).digest);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(digest);
	}
}
