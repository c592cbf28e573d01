package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class SvnPropertiesTest {

	@Test
	void mergeinfoParsesToSortedTextAndMergesWithoutChangingItsInputs() {
		assertNull(SvnProperties.parse(null));
		assertNull(SvnProperties.parse("garbage"));

		SvnProperties info = SvnProperties.parse("/trunk:1-5,7\n/branches/b:3");
		assertEquals("/branches/b:3\n/trunk:1-5,7", info.toText());

		SvnProperties more = SvnProperties.parse("/trunk:6,8");
		assertEquals("/branches/b:3\n/trunk:1-8", info.mergeWith(more).toText());
		assertEquals("/branches/b:3\n/trunk:1-5,7", info.toText());
		assertSame(more, SvnProperties.merge(null, more));
		assertNull(SvnProperties.merge(null, null));

		assertEquals("/branches/b:3", info.subtract(SvnProperties.parse("/trunk:1-7")).toText());
		assertNull(info.subtract(info));
		assertEquals(SvnProperties.parse("/branches/b:3\n/trunk:1-5,7"), info);
	}
}
