package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CommitInfoResolverTest {

	/** The info line written into a cherry-pick message reads back as the same merge info, an escaped path included. */
	@Test
	void serializedInfoReadsBackWithItsPath() {
		SvnProperties info = SvnProperties.parse("/branches/my b:3\n/trunk:1-5");
		String message = CommitInfoResolver.serializeInfo(MaybeValue.of(info), "picked");
		assertEquals(info.toText(), CommitInfoResolver.parseSvnInfo(message).getValue().toText());
	}
}
