/*
 * Replays parser span events onto a TextAttributes sink while forwarding the parsed plain text in
 * order. position marks how much text has been sent, and each event first sends the unsent text
 * before its start.
 */
package norterex;

final class MarkupSinkAdapter implements SpanListener
{
	final TextAttributes sink;
	final String text;

	private int position;

	MarkupSinkAdapter(final TextAttributes sink, final String text)
	{
		this.sink = sink;
		this.text = text;
	}

	@Override
	public void onStyle(final int start, final int end, final boolean bold, final boolean italic, final boolean strikeout, final boolean flagged)
	{
		advanceTo(start);
		sink.setBold(bold);
		sink.setItalic(italic);
		sink.setStrikeout(strikeout);
		sink.setMonospace(flagged);
		// The styled slice is sent between switching the flags on and switching them off.
		advanceTo(end);
		sink.setBold(false);
		sink.setItalic(false);
		sink.setStrikeout(false);
		sink.setMonospace(false);
	}

	@Override
	public void onLink(final int start, final int end, final String data)
	{
		advanceTo(start);
		sink.appendLink(text.substring(start, end), data);
		position = end;
	}

	@Override
	public void onLineBreak(final int start, final int end)
	{
		advanceTo(start);
		// Records a line mark with FALSE at the current line.
		sink.setExpanded(Boolean.FALSE);
	}

	final void advanceTo(final int pos)
	{
		// Positions at or behind the cursor are ignored, so no text is ever sent twice.
		if (pos <= position)
			return;
		sink.setLinkData(text.substring(position, pos));
		position = pos;
	}
}
