/*
 * Writes a labelled date, formatted with the context's formatter at the moment it is written.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

final class DateLine implements InfoWriter {
	final Date date;
	final String label;
	final DateFormatSource context;

	DateLine(Date date, String label, DateFormatSource context) {
		this.date = date;
		this.label = label;
		this.context = context;
	}

	@Override
	public void write(@NotNull TextAttributes attrs) {
		// Without a date, neither the label nor a value is written.
		if (this.date == null) { return; }

		InfoFormat.appendLabel(this.label, attrs);
		attrs.setLinkData(this.context.getFormatter().format(this.date));
	}
}
