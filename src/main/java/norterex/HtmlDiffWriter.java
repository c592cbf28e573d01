/*
 * Writes a side-by-side diff as an HTML table into a UTF-8 file, receiving rows through the
 * LineChangeSink callbacks. The constructor opens the file and writes the head, the style sheet
 * and the title row. Each callback then writes one table row with a line-number cell and a text
 * cell for each side, and finish closes the table and body, flushes and closes the file. I/O
 * errors are not thrown when they occur: the first one is kept, later writes are skipped, and
 * finish rethrows it, so callers must call finish to learn of a failure.
 */
package norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HtmlDiffWriter implements LineChangeSink {
	private static final String lineSeparator = SystemProps.lineSeparator;

	private final OutputStreamWriter writer;
	private final int tabWidth;
	private final String leftTitle;
	private final String rightTitle;
	private final DiffColors colors;
	/**
	 * Holds the first I/O failure, including a failed open; once it is set, write does nothing and
	 * finish throws it.
	 */
	private IOException error;
	/**
	 * Maximum number of characters per visual line in a text cell, or -1 for no wrapping, which
	 * the constructor sets.
	 */
	private int wrapWidth;

	public HtmlDiffWriter(@NotNull File file, @NotNull String leftTitle, @NotNull String rightTitle,
			@NotNull DiffColors colors, int tabWidth) {
		wrapWidth = -1;
		this.leftTitle = leftTitle;
		this.rightTitle = rightTitle;
		this.colors = colors;

		OutputStreamWriter outputStreamWriter = null;
		try {
			// A FileNotFoundException is only recorded and writer stays null; because write
			// returns early once error is set, the null writer is never used.
			outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		} catch (FileNotFoundException e) {
			this.error = e;
		}
		this.writer = outputStreamWriter;
		// Clamped so that a zero or negative width still expands each tab to at least one space
		// and avoids a division by zero in expandTabs.
		this.tabWidth = Math.max(tabWidth, 1);
		this.writeHeader();
	}

	@Override
	public void addLines(@NotNull String text, int lineNumber) {
		// The text goes in the left column; the right column gets an empty cell with no line
		// number.
		this.writeRow(text, null, lineNumber, -1, "removed", "empty");
	}

	@Override
	public void removeLines(@NotNull String text, int lineNumber) {
		// Mirror of addLines: the text goes in the right column and the left cell is empty.
		this.writeRow(null, text, -1, lineNumber, "empty", "added");
	}

	@Override
	public void changeLines(@Nullable String leftText, @Nullable String rightText, int leftLineNumber, int rightLineNumber) {
		this.writeRow(leftText, rightText, leftLineNumber, rightLineNumber, "equal", "equal");
	}

	@Override
	public void changeRange(String leftText, String rightText, int leftLineNumber, int rightLineNumber) {
		this.writeRow(leftText, rightText, leftLineNumber, rightLineNumber, "changed", "changed");
	}

	public void setWrapWidth(int wrapWidth) {
		// Widths from 0 to 10 are rejected, and -1 turns wrapping off.
		Assertions.check(wrapWidth == -1 || wrapWidth > 10);
		this.wrapWidth = wrapWidth;
	}

	public void finish() throws IOException {
		this.writeLine("  </table>");
		this.writeLine("</body>");

		// The writer is null when the file could not be opened; the stored error is still thrown
		// below.
		if (this.writer != null) {
			this.writer.flush();
			this.writer.close();
		}

		if (this.error != null) {
			throw this.error;
		}
	}

	private void writeHeader() {
		this.writeLine("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
		this.writeLine("<html>");
		this.writeLine("<head>");
		this.writeLine("  <meta content=\"text/html; charset=UTF-8\" http-equiv=\"content-type\">");
		this.writeLine("  <title>File Compare</title>");
		this.writeLine("  <style type=\"text/css\">");
		this.writeLine("  #page {");
		this.writeLine("    font-family: sans-serif;");
		this.writeLine("  }");
		this.writeLine("  table {");
		this.writeLine("    border-collapse: collapse;");
		this.writeLine("  }");
		this.writeLine("  td {");
		this.writeLine("    white-space: nowrap;");
		this.writeLine("    font-family: monospace;");
		this.writeLine("    font-size: x-small;");
		this.writeLine("    vertical-align: top;");
		this.writeLine("  }");
		this.writeLine("  td.fileName {");
		this.writeLine("    background: " + HtmlUtils.toCssColor(230, 230, 230) + ";");
		this.writeLine("    font-family: sans-serif;");
		this.writeLine("    font-size: small;");
		this.writeLine("  }");
		this.writeLine("  td.lineNumber {");
		this.writeLine("    text-align: right;");
		this.writeLine("    background: " + HtmlUtils.toCssColor(255, 200, 0) + ";");
		this.writeLine("  }");
		this.writeLine("  td.added {");
		this.writeLine("    background: " + HtmlUtils.toCssColor(colors.getAddedLineBackground()) + ";");
		this.writeLine("  }");
		this.writeLine("  td.removed {");
		this.writeLine("    background: " + HtmlUtils.toCssColor(colors.getRemovedLineBackground()) + ";");
		this.writeLine("  }");
		this.writeLine("  td.changed {");
		this.writeLine("    background: " + HtmlUtils.toCssColor(colors.getBackgroundColor()) + ";");
		this.writeLine("  }");
		this.writeLine("  td.equal {");
		this.writeLine("    background: " + HtmlUtils.toCssColor(255, 255, 255) + ";");
		this.writeLine("  }");
		this.writeLine("  td.empty {");
		this.writeLine("    background: " + HtmlUtils.toCssColor(242, 242, 242) + ";");
		this.writeLine("  }");
		this.writeLine("  </style>");
		this.writeLine("  <link rel=\"stylesheet\" href=\"style.css\" type=\"text/css\">");
		this.writeLine("</head>");
		this.writeLine("<body>");
		this.writeLine("  <table>");
		this.writeLine("    <tr>");
		this.writeLine("      <td colspan=\"2\" class=\"filename\">" + HtmlUtils.escape(this.leftTitle, true)
				+ "</td>");
		this.writeLine("      <td colspan=\"2\" class=\"filename\">" + HtmlUtils.escape(this.rightTitle, true)
				+ "</td>");
		this.writeLine("    </tr>");
	}

	private void writeLine(String line) {
		this.write(line);
		this.write(HtmlDiffWriter.lineSeparator);
	}

	private void write(String str) {
		if (this.error != null) {
			return;
		}

		try {
			this.writer.write(str);
		} catch (IOException e) {
			this.error = e;
		}
	}

	private void writeLineNumber(int lineNumber) {
		this.write("<td class=\"lineNumber\">");
		// Zero or negative numbers, such as the -1 used for empty cells, leave the cell blank.
		if (lineNumber > 0) {
			this.write(String.valueOf(lineNumber));
		}
		this.write("</td>");
	}

	private void writeCell(String text, String cssClass) {
		this.write("<td class=\"");
		this.write(cssClass);
		this.write("\">");
		// Each chunk is escaped separately, so a break never falls inside an escaped entity. With
		// width 120 and 250 characters, the chunks 0-120 and 120-240 each end with <br>, and the
		// last 10 characters are written after the loop. At exactly 240 characters the loop stops
		// after the first chunk, and the remaining 120 follow without a trailing <br>.
		if (this.wrapWidth < 0) {
			this.write(HtmlUtils.escape(text, true));
		} else {
			int start = 0;
			for (int end = start + this.wrapWidth; end < text.length(); end = start
					+ this.wrapWidth) {
				this.write(HtmlUtils.escape(text.substring(start, end), true));
				this.write("<br>");
				start = end;
			}
			this.write(HtmlUtils.escape(text.substring(start), true));
		}
		this.write("</td>");
	}

	private void writeRow(@Nullable String leftText, @Nullable String rightText, int leftLineNumber, int rightLineNumber,
			String leftClass, String rightClass) {
		this.writeLine("      <tr>");

		if (leftText != null) {
			// Tabs are expanded before wrapping, so chunk widths count visual columns.
			leftText = this.expandTabs(leftText);
			this.writeLineNumber(leftLineNumber);
			this.writeCell(leftText, leftClass);
		} else {
			this.writeLineNumber(-1);
			this.writeCell("", leftClass);
		}

		if (rightText != null) {
			rightText = this.expandTabs(rightText);
			this.writeLineNumber(rightLineNumber);
			this.writeCell(rightText, rightClass);
		} else {
			this.writeLineNumber(-1);
			this.writeCell("", rightClass);
		}

		this.writeLine("");
		this.writeLine("      </tr>");
	}

	private String expandTabs(String text) {
		if (!TextUtils.containsChar(text, '\t')) {
			return text;
		}

		// The capacity is sized for the worst case, in which every character is a tab.
		StringBuilder builder = new StringBuilder(text.length() * this.tabWidth);
		int i = 0;

		while (i < text.length()) {
			char character = text.charAt(i);

			if (character != '\t') {
				builder.append(character);
			} else {
				// Pads to the next multiple of tabWidth, measured on the output built so far. With
				// tabWidth 4, "ab\tc" gets 2 spaces after "ab" and becomes "ab  c", while a tab at
				// column 4 gets a full 4 spaces.
				int spaces = this.tabWidth - builder.length() % this.tabWidth;
				while (spaces-- > 0) {
					builder.append(' ');
				}
			}

			++i;
		}

		return builder.toString();
	}
}
