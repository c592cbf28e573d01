package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CountStatusFormatterTest {

	private static String format(int additions, int deletions, int modifications) {
		StringBuilder text = new StringBuilder();
		new CountStatusFormatter() {
			@Override
			protected void setText(String txt) {
				text.append(txt);
			}
		}.onLinesChanged(additions, deletions, modifications);
		return text.toString();
	}

	@Test
	void printsOnlyThePositiveCountsInAddDeleteModifyOrder() {
		assertEquals("+42-1~3", format(42, 1, 3));
		assertEquals("-2", format(0, 2, 0));
		assertEquals("+1~5", format(1, -1, 5));
		assertEquals("", format(0, 0, 0));
	}
}
