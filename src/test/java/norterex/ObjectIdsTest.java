package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.Test;

class ObjectIdsTest {

	private static final String ID = "0123456789abcdef0123456789abcdef01234567";

	@Test
	void parsingRejectsInvalidShasAndMapsTheZeroIdToNull() {
		String zero = ObjectId.zeroId().getName();
		assertTrue(ObjectIds.isValidSha(ID));
		assertFalse(ObjectIds.isValidSha(ID.substring(1)));

		assertThrows(NorteRexException.class, () -> ObjectIds.parseSha("abc"));
		assertThrows(NorteRexException.class, () -> ObjectIds.parseShaOrNull("abc"));
		assertThrows(IOException.class, () -> ObjectIds.parseShaIo("abc"));
		assertNull(ObjectIds.parseShaOrNull(zero));
		assertNull(ObjectIds.wrapIdOrNull(ObjectId.zeroId()));

		assertEquals(ObjectId.fromString(ID), ObjectIds.toObjectId(ObjectIds.parseSha(ID)));
		// only ids made by ObjectIds count as object ids
		TextSource2 foreign = () -> ID;
		assertThrows(NorteRexException.class, () -> ObjectIds.castToObjectId(foreign));
	}
}
