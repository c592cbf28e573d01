package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IndexFileTest {

	private static final CommitHash FIRST = new CommitHash("0123456789abcdef0123456789abcdef01234567");
	private static final CommitHash SECOND = new CommitHash("89abcdef0123456789abcdef0123456789abcdef");

	@TempDir
	File dir;

	private static void write(IndexFile index, long entry, long offset, CommitHash id) {
		// an entry is the 4-byte offset followed by the 20-byte id, as GitSvnMetadataStorage writes it
		index.seekEntry(entry);
		index.writeOffset(offset);
		index.writeId(id);
	}

	@Test
	void trailingZeroIdsAreLeftOutOfTheCountButTheFileKeepsThem() {
		File file = new File(dir, "map");
		IndexFile index = IndexFile.create(file);
		write(index, 0, 3, FIRST);
		write(index, 1, 7, SECOND);
		write(index, 2, 0, CommitHash.zeroRevision());
		write(index, 3, 0, CommitHash.zeroRevision());
		index.close();

		index = IndexFile.open(file);
		assertEquals(2, index.getCount());
		index.seekEntry(1);
		assertEquals(7, index.readOffset());
		assertEquals(SECOND, index.readId());
		index.close();
		assertEquals(4 * 24, file.length());

		File zeros = new File(dir, "zeros");
		index = IndexFile.create(zeros);
		write(index, 0, 0, CommitHash.zeroRevision());
		write(index, 1, 0, CommitHash.zeroRevision());
		index.close();
		index = IndexFile.open(zeros);
		assertEquals(1, index.getCount());
		index.close();
	}

	@Test
	void openingAMissingFileGivesNoEntriesAndCreatesNothing() {
		File file = new File(dir, "missing");
		IndexFile index = IndexFile.open(file);
		assertEquals(0, index.getCount());
		index.close();
		assertFalse(file.exists());
	}
}
