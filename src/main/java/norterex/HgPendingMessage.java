package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Caches an uncommitted commit message and stores it on disk.
 */
public class HgPendingMessage {
	private final RepositoryRoot repository;

	private String message;

	/**
	 * Creates an object.
	 *
	 * @param repository Repository
	 */
    public HgPendingMessage(@NotNull RepositoryRoot repository) {
    	this.repository = repository;
    }

	/**
	 * Loads a message from disk.
	 *
	 * @throws NorteRexException
	 */
	public void loadMessage() throws NorteRexException {
		// Returns null when the file cannot be read, which clears the cached message.
		String s = readFile();
		storeMessage(s);
	}

	/**
	 * Returns the currently cached message.
	 *
	 * @return Message or null
	 */
	@Nullable
	public String getMessage() {
		return peekMessage();
	}

	/**
	 * Replaces the cached message and writes it to disk.
	 *
	 * @param message Message or null
	 * @throws NorteRexException
	 */
	public void saveMessage(@Nullable String message) throws NorteRexException {
		storeMessage(message);
		writeFile();
	}

	/**
	 * Removes the message from memory and disk.
	 *
	 * @throws NorteRexException
	 */
	public void clear() throws NorteRexException {
		message = null;
		writeFile();
	}

	private File getFile() {
		// The file is kept inside the repository's metadata directory, not in the working tree.
		File gitDir = new File(repository.getDirectory(), HgRepository.hgDir.withoutLeadingSlash());
		return new File(gitDir, "NORTEREX_PENDING_MESSAGE");
	}

	private String peekMessage() {
		return message;
	}

	private void storeMessage(@Nullable String message) {
		this.message = message;
	}

	private String readFile() throws NorteRexException {
		File file = getFile();
		if (!file.canRead()) {
			return null;
		}

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (FileInputStream in = new FileInputStream(file)) {
				FileUtils2.copyStream(in, out);
			}
			// UTF-8 is used in both directions, so the text reads back exactly as it was written.
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
	}

	private void writeFile() throws NorteRexException {
		try {
			File file = getFile();
			// A null message removes the file, so "no message" and "no file" mean the same thing.
			if (message == null) {
				FileUtils2.deleteFile(file);

			} else {
				try (OutputStream out = new FileOutputStream(file)) {
					byte[] bytes = message.getBytes("UTF-8");
					out.write(bytes);
				}
			}

		} catch (IOException e) {
			throw new NorteRexException(e);
		}
	}
}
