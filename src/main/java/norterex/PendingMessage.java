/*
 * Keeps a pending message for a repository in NORTEREX_PENDING_MESSAGE inside the admin directory
 * that GitRepositoryHandle.findAdminDir finds. load reads the file at once, while forRepository
 * starts empty without reading. setMessage and clear write through immediately: a message is
 * written as UTF-8, and null deletes the file. After forRepository the memory value can differ
 * from an existing file until the first write.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PendingMessage {
  private final RepositoryRoot repository;
  private String message;

  public static PendingMessage forRepository(@NotNull RepositoryRoot repository) {
    return new PendingMessage(repository, null);
  }

  public static PendingMessage load(@NotNull RepositoryRoot repository) throws NorteRexException {
    PendingMessage result = new PendingMessage(repository, null);
    // Read after construction because readMessage needs the repository to find the file.
    result.message = result.readMessage();
    return result;
  }

  private PendingMessage(@NotNull RepositoryRoot repository, @Nullable String message) {
    this.message = message;
    this.repository = repository;
  }

  @Nullable
  public String getMessage() {
    return message;
  }

  public void setMessage(@Nullable String message) throws NorteRexException {
    this.message = message;
    writeMessage();
  }

  public void clear() throws NorteRexException {
    message = null;
    writeMessage();
  }

  private File getPendingFile() {
    File gitDir = GitRepositoryHandle.findAdminDir(repository.getDirectory());
    return new File(gitDir, "NORTEREX_PENDING_MESSAGE");
  }

  @Nullable
  private String readMessage() throws NorteRexException {
    File pendingFile = getPendingFile();
    // A missing or unreadable file counts as no message rather than an error.
    if (!pendingFile.canRead()) {
      return null;
    }

    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try (FileInputStream fIn = new FileInputStream(pendingFile)) {
        FileUtils2.copyStream(fIn, out);
      }

      // Decoded as UTF-8, the same encoding writeMessage uses, so text round-trips.
      return new String(out.toByteArray(), "UTF-8");
    }
    catch (IOException e) {
      throw new NorteRexException(e);
    }
  }

  private void writeMessage() throws NorteRexException {
    try {
      File pendingFile = getPendingFile();
      if (message == null) {
        // A null message removes the file, so a later load returns null.
        FileUtils2.deleteFile(pendingFile);
      }
      else {
        // FileOutputStream truncates, so a shorter message fully replaces a longer one.
        try (OutputStream fOut = new FileOutputStream(pendingFile)) {
          fOut.write(message.getBytes("UTF-8"));
        }
      }
    }
    catch (IOException e) {
      throw new NorteRexException(e);
    }
  }
}
