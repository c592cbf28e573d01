package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

class LineEndingDetectorTest {

	@Test
	void aStyleIsReportedOnlyWhenItIsTheOnlyOneSeen() {
		assertSame(LineEnding.UNIX, LineEndingDetector.detect("a\nb\n"));
		assertSame(LineEnding.WINDOWS, LineEndingDetector.detect("a\r\nb\r\n"));
		assertSame(LineEnding.MAC, LineEndingDetector.detect("a\rb"));
		assertSame(LineEnding.UNKNOWN, LineEndingDetector.detect("ab"));
		assertSame(LineEnding.MIXED, LineEndingDetector.detect("a\r\nb\n"));
		assertSame(LineEnding.MIXED, LineEndingDetector.detect("a\rb\n"));
	}

	@Test
	void aPendingCarriageReturnIsDecidedByTheNextCharacterOrTheEndOfInput() {
		// a CR at the very end is a lone CR
		assertSame(LineEnding.MAC, LineEndingDetector.detect("a\r"));
		// of two CRs in a row the first is lone, the second joins the LF
		assertSame(LineEnding.MIXED, LineEndingDetector.detect("a\r\r\n"));
		assertSame(LineEnding.MAC, LineEndingDetector.detect("a\r\rb"));
	}

	@Test
	void bulkReadsInspectOnlyTheCharactersReadAtTheGivenOffset() throws IOException {
		LineEndingDetector detector = new LineEndingDetector(new StringReader("a\r\nb\rc\n"));
		char[] buffer = new char[20];
		int offset = 5;
		int read;
		while ((read = detector.read(buffer, offset, 3)) != -1) {
			offset += read;
		}
		assertEquals("a\r\nb\rc\n", new String(buffer, 5, offset - 5));
		assertEquals(3, detector.getLineCount());
		assertSame(LineEnding.MIXED, detector.result());
	}
}
