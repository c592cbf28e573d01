package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class BaseCommentTest {

	@Test
	void anAfternoonCommitDateIsStoredWithItsHourOfDay() {
		InlineComment comment = InlineComment.createFromDate(new GregorianCalendar(2021, Calendar.MARCH, 4, 15, 30).getTime());
		assertEquals("2021-03-04 15:30:00", comment.toMap().get("commit-date"));
	}
}
