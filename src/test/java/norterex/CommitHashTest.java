package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.Test;

class CommitHashTest {

	private static final String ID = "0123456789abcdef0123456789abcdef01234567";

	@Test
	void fromStringTreatsNullAndTheZeroIdAsNoCommitAndRejectsMalformedText() {
		assertNull(CommitHash.fromString(null));
		assertNull(CommitHash.fromString(ObjectId.zeroId().getName()));
		assertThrows(CommitParseException.class, () -> CommitHash.fromString("xyz"));
		assertEquals(new CommitHash(ID), CommitHash.fromString(ID));
		assertEquals(ID, CommitHash.fromString(ID).toString());

		// the constructor accepts the zero id and lets the library's exception through
		assertEquals(CommitHash.zeroRevision(), new CommitHash(ObjectId.zeroId().getName()));
		assertThrows(IllegalArgumentException.class, () -> new CommitHash("xyz"));
	}
}
