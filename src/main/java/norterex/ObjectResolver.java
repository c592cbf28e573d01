/*
 * Turns a jgit RevCommit into GitCommitInfo: the ids of the commit, its tree and its parents,
 * author, committer, commit time, and the message that splitMessage splits into subject and body.
 * A commit whose message cannot be decoded because of an illegal charset name still yields a
 * placeholder entry rather than an exception.
 */
package norterex;

import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectResolver {
	public static final Logger2 log = LoggerFactory.getLogger("norterex.repository");

	/**
	 * Upper bound on subject length in characters, read through SystemProps under the key
	 * log.maxCommitMessageLength.
	 */
	private static final int maxMessageLength = SystemProps.getIntProperty("log.maxCommitMessageLength", 0, Integer.MAX_VALUE, 65536);

	@NotNull
	public static GitCommitInfo commitInfo(@NotNull RevCommit commit, @Nullable TextResolver resolver) {
		TextSource2 id = ObjectIds.wrapAnyId(commit);
		TextSource2 treeId = ObjectIds.wrapAnyId(commit.getTree());

		RevCommit[] parents = TopoCommits.getUniqueParents(commit);
		List<TextSource2> parentIds;
		if (parents == null || parents.length == 0) {
			parentIds = Collections.emptyList();
		} else {
			parentIds = new ArrayList<>(parents.length);
			for (RevCommit parent : parents) {
				parentIds.add(ObjectIds.wrapAnyId(parent));
			}
		}

		String message;
		try {
			message = commit.getFullMessage();
		} catch (IllegalCharsetNameException e) {
			log.warn(e.getMessage(), e);
			// Placeholder entry: unknown persons, time 0 and the error as subject with no body,
			// but with the real commit, tree and parent ids.
			return new GitCommitInfo(
				id, treeId, PersonInfo.UNKNOWN, PersonInfo.UNKNOWN, 0, "Invalid commit: " + e.getMessage(), null, parentIds);
		}

		PersonIdent committer = commit.getCommitterIdent();
		PersonIdent author = commit.getAuthorIdent();

		BlockSplit msg = splitMessage(message, resolver);

		return new GitCommitInfo(
			id, treeId, PersonInfo.fromNullableIdent(author), PersonInfo.fromNullableIdent(committer),
			commit.getCommitTime(), (String) msg.getFirst(), (String) msg.getSecond(), parentIds);
	}

	public static BlockSplit splitMessage(@NotNull String message, @Nullable TextResolver resolver) {
		String subject = message;
		String body = null;
		if (resolver != null) {
			try {
				if (false) throw (CommitParseException) null;
				// The resolver picks the subject out of the message, and the body is everything
				// after the subject's length, so the subject has to be a prefix of the message.
				// Without a resolver, the whole message is the subject and body stays null.
				subject = resolver.normalize(CommitInfoResolver.lookupValue(message, CommitInfoResolver.createCherryPickRef()));
				body = message.substring(subject.length());
			} catch (CommitParseException e) {
				// On a parse failure the raw message becomes the subject, untruncated and with no
				// body.
				return new BlockSplit(message, null);
			}
		}
		// Example: with maxMessageLength 65536, a 70000-char subject keeps its first 65522 chars
		// plus the 14-char marker, 65536 in all.
		if (subject.length() > maxMessageLength) {
			subject = subject.substring(0, maxMessageLength - "...<truncated>".length()) + "...<truncated>";
		}
		return new BlockSplit(subject, body);
	}
}
