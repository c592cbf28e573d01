/*
 * Static helpers over the repository behind GitSvnRepository: copying commits and tags into
 * builders, listing first-parent history, reading blobs as bytes or streams, peeling revisions
 * down to trees, normalizing commit messages and probing an external git executable. Blob reads
 * share one path: openBlobLoader checks the type, then small objects are read whole and large ones
 * streamed. Checked IOExceptions are rewrapped with GitException.wrap, and SneakyThrows lets that
 * checked exception leave methods that declare no throws clause.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.errors.LargeObjectException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.BaseRepositoryBuilder;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.TagBuilder;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevTag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitUtils {

	/**
	 * Copies tree, both identities, encoding, full message and parent ids into a new CommitBuilder
	 * whose fields can then be edited apart from the RevCommit.
	 */
	public static CommitBuilder commitToBuilder(RevCommit commit) {
		CommitBuilder newCommit = new CommitBuilder();
		newCommit.setTreeId(commit.getTree());
		newCommit.setAuthor(commit.getAuthorIdent());
		newCommit.setCommitter(commit.getCommitterIdent());
		newCommit.setEncoding(commit.getEncoding());
		newCommit.setMessage(commit.getFullMessage());
		newCommit.setParentIds(commit.getParents());
		return newCommit;
	}

	public static TagBuilder tagToBuilder(RevTag tag) {
		TagBuilder newTag = new TagBuilder();
		newTag.setMessage(tag.getFullMessage());
		newTag.setObjectId(tag.getObject());
		newTag.setTag(tag.getTagName());
		newTag.setTagger(tag.getTaggerIdent());
		return newTag;
	}

	/**
	 * Returns the first-parent chain from root, newest first; a root without parents gives a
	 * one-element list. The private walk is disposed in finally even when parsing fails.
	 */
	public static List listCommits(GitSvnRepository r, RevCommit root) {
		List l = new ArrayList();
		RevWalk walk = new RevWalk(r.getRepository());
		try {
			LogEntryCursor entryCursor = commitHistory(walk, root);

			while (entryCursor.hasNext()) {
				l.add(entryCursor.next());
			}
		} finally {
			walk.dispose();
		}

		return l;
	}

	public static CommitHash lookup(GitSvnRepository r, Section s, PathEncoder pathEncoder) {
		return r.writeBlob(s.toBytes(pathEncoder));
	}

	public static boolean supportsExecutable(GitSvnRepository r) {
		return r.isFileModeEnabled() && r.getRepository().getFS().supportsExecute();
	}

	/**
	 * Copies the ref's log file into the svngit directory under newName; returns false and copies
	 * nothing when there is no log file.
	 */
	public static boolean copyObjectTo(GitSvnRepository r, GitRef refId, String newName) {
		RepoPaths paths = r.getLayout();
		File logObj = paths.getLogFile(refId);
		File parent = new File(paths.getSvngitDir(), newName);
		if (logObj != null && logObj.exists()) {
			FileUtils3.copyInto(logObj, parent);
			return true;
		}

		return false;
	}

	/**
	 * With wasUpdated false the ref's log file is deleted and any copy is left alone; with true,
	 * an existing copy under filename is copied back over the log file and then deleted.
	 */
	public static void syncObjectFile(GitSvnRepository r, GitRef id, String filename, boolean wasUpdated) {
		RepoPaths paths = r.getLayout();
		File logObj = paths.getLogFile(id);
		File parent = new File(paths.getSvngitDir(), filename);
		if (!wasUpdated) {
			if (logObj != null) {
				FileUtils3.deleteFile(logObj);
			}
		} else if (parent.exists()) {
			if (logObj != null) {
				FileUtils3.copyInto(parent, logObj);
			}
			FileUtils3.deleteFile(parent);
		}

	}

	/**
	 * Drains the stream through a 1024-byte buffer; a 3000-byte blob takes reads of 1024, 1024 and
	 * 952 bytes before read returns -1.
	 */
	@NotNull
	@SneakyThrows
	public static byte[] readLoaderBytes(@NotNull Repository repository, @NotNull ObjectLoader loader) {
		byte result[] = null;
		InputStream in;
		try {
			in = loader.openStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			in.close();
			result = baos.toByteArray();
		} catch (IOException e) {
			throw GitException.wrap(e);
		}
		return result;
	}

	/**
	 * getBytes throws LargeObjectException above JGit's in-memory limit; only then does the stream
	 * copy run, so the result is always one full array.
	 */
	@NotNull
	public static byte[] getBlobBytes(@NotNull Repository repository,
			@NotNull CommitHash id) {
		ObjectLoader loader = openBlobLoader(repository, id);
		try {
			byte[] result = loader.getBytes();
			return result;
		} catch (LargeObjectException e) {
			// fall-through to our own reader
		}
		byte[] result = readLoaderBytes(repository, loader);
		return result;
	}

	/**
	 * Order of sources: an in-memory array for small blobs; for large ones a git cat-file process
	 * when an executable is given, and a JGit stream when there is none or startStream throws
	 * GitException. An OutOfMemoryError is logged and rethrown naming the blob and repository
	 * directory.
	 */
	@NotNull
	@SneakyThrows
	public static InputStream openBlobStream(@NotNull Repository repository,
	                                         @NotNull CommitHash id,
	                                         @Nullable String gitExecutable) {
		try {
			ObjectLoader loader = openBlobLoader(repository, id);
			byte[] bytes;
			try {
				bytes = loader.getBytes();
				InputStream result = new ByteArrayInputStream(bytes);
				return result;
			} catch (LargeObjectException e) {
				// fall-through to our own reader
			}
			try {
				if (gitExecutable != null) {
					try {
						InputStream result = catFileBlob(id, gitExecutable, repository.getDirectory());
						return result;
					}
					catch (GitException e) {
						Diagnostics.getLogger().warn("Unable to load blob " + id + " with Git executable at \"" + gitExecutable + "\", loading the blob with JGit", e);
						// fall back to JGit below
					}
				}
				InputStream result = loader.openStream();
				return result;
			} catch (IOException e) {
				throw GitException.wrap(e);
			}
		}
		catch (OutOfMemoryError e) {
			Diagnostics.getLogger().warn(e.getMessage(), e);
			throw new OutOfMemoryError("Out-of-memory when trying to load blob " + id + " from " + repository.getDirectory() + ".");
		}
	}

	@NotNull
	@SneakyThrows
	public static ObjectLoader openBlobLoader(@NotNull Repository repository,
	                                          @NotNull CommitHash id) {
		ObjectLoader loader;
		try {
			loader = repository.open(CommitHash.toObjectId(id));
			Diagnostics.assertTrue(
					loader.getType() == Constants.OBJ_BLOB,
					"Objetct " + id + " is not a blob");
		} catch (IOException e) {
			throw GitException.wrap(e);
		}
		return loader;
	}

	/**
	 * Runs cat-file with no extra environment entries, in the repository's directory.
	 */
	private static InputStream catFileBlob(@NotNull CommitHash id,
	                                       @NotNull String gitExecutable,
	                                       @NotNull File cwd) throws GitException {
		return ProcessRunner2.startStream(
				Arrays.asList(gitExecutable, "cat-file", "blob", id.toString()),
				Collections.emptyMap(),
				cwd);
	}

	/**
	 * The caller keeps the walk and disposes it after draining the cursor, as listCommits does.
	 */
	@NotNull
	public static LogEntryCursor commitHistory(@NotNull RevWalk walk,
	                                           @NotNull RevCommit start) {
		CommitIterator iterator = new CommitIterator(walk, start);
		return iterator;
	}

	/**
	 * The id comes from writing a new TreeNode2 to the repository, not from reading any ref.
	 */
	@NotNull
	public static CommitHash getHeadId(@NotNull GitSvnRepository repo) {
		CommitHash headTree = new TreeNode2().writeTree(repo);
		return headTree;
	}

	/**
	 * Only the message survives the conversion; the full LargeObjectException is logged first.
	 */
	@NotNull
	public static RevCommit parseCommit(@NotNull RevWalk walk, @NotNull AnyObjectId id) throws IOException {
		RevCommit commit;
		try {
			commit = walk.parseCommit(id);
		} catch (LargeObjectException e) {
			Diagnostics.getLogger().warn(e.getMessage(), e);
			throw new IOException(e.getMessage());
		}
		return commit;
	}

	@NotNull
	public static RevCommit getCommitFor(@NotNull GitSvnRepository repository,
	                                     @NotNull GitRef ref) {
		return repository.getCommit(repository.findRefCommit(ref));
	}

	/**
	 * Peels at most one tag level, then one commit level: tag T pointing at commit C with tree X
	 * gives X, a commit gives its tree, a tree or blob is returned unchanged, and a tag pointing
	 * at a tag gives the inner tag's id.
	 */
	@NotNull
	@SneakyThrows
	public static CommitHash peelToTree(@NotNull GitSvnRepository r,
	                               @NotNull RefOrCommitId rev) {
		CommitHash id = resolveRevision(r, rev);
		RevWalk walk = new RevWalk(r.getRepository());
		try {
			RevObject object = parseObject(id, walk);
			if (object.getType() == Constants.OBJ_TAG) {
				// find what the tag points to and use that
				Diagnostics.assertTrue(object instanceof RevTag);
				id = CommitHash.fromId(((RevTag) object).getObject());
			}
			object = parseObject(id, walk);
			if (object.getType() == Constants.OBJ_COMMIT) {
				Diagnostics.assertTrue(object instanceof RevCommit);
				id = CommitHash.fromId(((RevCommit) object).getTree());
			}
		} catch (MissingObjectException e) {
			throw GitException.wrap(e);
		} catch (IOException e) {
			throw GitException.wrap(e);
		} finally {
			walk.dispose();
		}
		return id;
	}

	/**
	 * A commit id is returned without checking that it exists; only refs are looked up.
	 */
	@NotNull
	public static CommitHash resolveRevision(GitSvnRepository r, @NotNull RefOrCommitId rev) throws GitException {
		if (rev.isCommit()) {
			return rev.getCommitId();
		}
		CommitHash id = r.peelToObject(rev.getRef(),
				false);
		if (id == null) {
			throw new GitException("Cannot resolve " + rev);
		}
		return id;
	}

	public static void addAlternates(@NotNull BaseRepositoryBuilder builder) {
		File workTree = builder.getWorkTree();

		RepoPaths paths;
		// A work tree takes priority over the git dir. The incoming directories of the
		// repository's object database are then added as alternates.
		if (workTree != null) {
			paths = RepoPaths.forWorkTree(workTree);
		} else {
			File gitDir = builder.getGitDir();
			if (gitDir != null) {
				paths = RepoPaths.forBare(gitDir);
			} else {
				throw new IllegalArgumentException("RepositoryBuilder provided has neither work tree, nor git dir");
			}
		}

		builder.addAlternateObjectDirectories(paths.getObjectDatabase().listIncoming());
	}

	@SneakyThrows
	public static void checkSvnUuid(@NotNull SvnRemote remote) {
		if (remote.getUuid() == null) {
			throw new GitException("Unable to fetch uuid of SVN repository " + remote.getUrl());
		}
	}

	/**
	 * parseBody ensures the tag target or commit tree is loaded before peelToTree reads it.
	 */
	private static RevObject parseObject(CommitHash id, RevWalk walk) throws IOException, GitException {
		RevObject object = walk.parseAny(id.getObjectId());
		if (object == null) {
			throw new GitException("Cannot load object " + id);
		}
		walk.parseBody(object);
		return object;
	}

	/**
	 * The stream is consumed either way; closeStream only decides closing, and a close failure is
	 * dropped so it cannot replace the result or the original exception.
	 */
	@SneakyThrows
	public static boolean isBinary(@NotNull InputStream in, boolean closeStream) {
		try {
			return RawText.isBinary(in);
		} catch (IOException e) {
			throw GitException.wrap(e);
		} finally {
			try {
				if (closeStream) {
					in.close();
				}
			} catch (IOException ignored) {
			}
		}
	}

	@NotNull
	public static String getMessage(@NotNull RevCommit commit) {
		String result = normalizeMessage(commit.getFullMessage());
		return result;
	}

	/**
	 * Null gives an empty string; otherwise the cherry-pick prefixer runs first and the metadata
	 * codec second.
	 */
	@NotNull
	public static String normalizeMessage(@Nullable String message) {
		if (message == null) {
			String result = "";
			return result;
		}
		String parsedMessage = CommitInfoResolver.createCherryPickRef().prefixLinesOrFail(message);
		return GitSvnMetadataCodec.createCodec().prefixLinesOrFail(parsedMessage);
	}

	/**
	 * True only if --version exits 0 and stdout, decoded with the platform charset, starts with
	 * "git version "; a GitException gives false.
	 */
	public static boolean isGitUsable(@NotNull String gitCommand) {
		try {
			ByteArrayOutputStream stdout = new ByteArrayOutputStream();
			int exitCode = ProcessRunner2.run(Arrays.asList(gitCommand, "--version"), null, stdout, null);
			if (exitCode != 0)
				return false;
			return stdout.toString().startsWith("git version ");
		}
		catch (GitException e) {
			Diagnostics.getLogger().info("Git command specified is not usable");
			Diagnostics.getLogger().warn(e.getMessage(), e);
			return false;
		}
	}


}
