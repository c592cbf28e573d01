/*
 * Keeps the editor's behavior options in memory and hands them out through the provider interfaces
 * it implements: six caret and smart-enter flags, a post-change choice, a limit and a lazily made
 * SearchReplaceState. Only the seven boolean flags pass through writeTo and readFrom, each under a
 * key equal to its field name. The limit and the search state are neither written nor read.
 * readFrom gives the reader each field's current value as the second argument, so loading starts
 * from whatever the object already holds.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class BehaviorHolder implements Persistable, BackgroundProvider, SearchStateProvider, PostChangeBehaviorHolder
{

	private boolean smartHome;
	private boolean homeEndToLineNotDocument;
	private boolean cursorLeftRightLimitToLine;
	private boolean smartEnterAutoIndent;
	private boolean smartEnterDeleteWhitespace;
	private boolean smartEnterIgnoreEmptyLinesForIndentation;
	private boolean focusNextChangeAfterTakingChange;
	private int autoCompleteLimit;
	private SearchReplaceState lineSettings;

	/**
	 * Six flags start true, and focusNextChangeAfterTakingChange keeps Java's default false, so a
	 * fresh holder reports PostChangeBehavior.NONE until the setter turns it on.
	 */
	public BehaviorHolder()
	{
		smartHome = true;
		homeEndToLineNotDocument = true;
		cursorLeftRightLimitToLine = true;
		smartEnterAutoIndent = true;
		smartEnterDeleteWhitespace = true;
		smartEnterIgnoreEmptyLinesForIndentation = true;
		// Starting limit; getSearchLimit later passes it through MathUtil.clamp with the bounds 3
		// and 50.
		autoCompleteLimit = 10;
	}

	@Override
	public boolean isSmartHome()
	{
		return smartHome;
	}

	@Override
	public boolean isHomeEndToLineNotDocument()
	{
		return homeEndToLineNotDocument;
	}

	@Override
	public boolean isCursorLeftRightLimitToLine()
	{
		return cursorLeftRightLimitToLine;
	}

	@Override
	public boolean isSmartEnterAutoIndent()
	{
		return smartEnterAutoIndent;
	}

	@Override
	public boolean isSmartEnterDeleteWhitespace()
	{
		return smartEnterDeleteWhitespace;
	}

	@Override
	public boolean isSmartEnterIgnoreEmptyLinesForIndentation()
	{
		return smartEnterIgnoreEmptyLinesForIndentation;
	}

	@Override
	public PostChangeBehavior getPostChangeBehavior()
	{
		// Only two outcomes: true maps to FOCUS_NEXT_CHANGE and false maps to NONE.
		return focusNextChangeAfterTakingChange
			? PostChangeBehavior.FOCUS_NEXT_CHANGE
			: PostChangeBehavior.NONE;
	}

	@Override
	public SearchReplaceState getSearchState()
	{
		// Goes through the lazy getter, so the first call creates the state and every later call
		// returns that same object.
		return getOrCreateLineSettings();
	}

	@Override
	public int getSearchLimit()
	{
		// The clamped value is written back to the field, so this getter changes state; with the
		// default 10 and bounds 3 and 50, the result is 10.
		autoCompleteLimit = MathUtil.clamp(3, autoCompleteLimit, 50);
		return autoCompleteLimit;
	}

	public void setFocusNextChangeAfterTakingChange(boolean focusNextChangeAfterTakingChange)
	{
		this.focusNextChangeAfterTakingChange = focusNextChangeAfterTakingChange;
	}

	public void setSmartHome(boolean smartHome)
	{
		this.smartHome = smartHome;
	}

	public void setHomeEndToLineNotDocument(boolean homeEndToLineNotDocument)
	{
		this.homeEndToLineNotDocument = homeEndToLineNotDocument;
	}

	public void setCursorLeftRightLimitToLine(boolean cursorLeftRightLimitToLine)
	{
		this.cursorLeftRightLimitToLine = cursorLeftRightLimitToLine;
	}

	public void setSmartEnterAutoIndent(boolean smartEnterAutoIndent)
	{
		this.smartEnterAutoIndent = smartEnterAutoIndent;
	}

	public void setSmartEnterDeleteWhitespace(boolean smartEnterDeleteWhitespace)
	{
		this.smartEnterDeleteWhitespace = smartEnterDeleteWhitespace;
	}

	public void setSmartEnterIgnoreEmptyLinesForIndentation(boolean smartEnterIgnoreEmptyLinesForIndentation)
	{
		this.smartEnterIgnoreEmptyLinesForIndentation = smartEnterIgnoreEmptyLinesForIndentation;
	}

	public SearchReplaceState getOrCreateLineSettings()
	{
		// Created on first use only, so this method and getSearchState share the one instance.
		if (lineSettings == null)
			lineSettings = new SearchReplaceState();
		return lineSettings;
	}

	@Override
	public void writeTo(@NotNull ValueWriter writer)
	{
		// Keys here mirror the keys read in readFrom, one for one.
		writer.putBoolean("smartHome", smartHome);
		writer.putBoolean("homeEndToLineNotDocument", homeEndToLineNotDocument);
		writer.putBoolean("cursorLeftRightLimitToLine", cursorLeftRightLimitToLine);
		writer.putBoolean("smartEnterAutoIndent", smartEnterAutoIndent);
		writer.putBoolean("smartEnterDeleteWhitespace", smartEnterDeleteWhitespace);
		writer.putBoolean("smartEnterIgnoreEmptyLinesForIndentation", smartEnterIgnoreEmptyLinesForIndentation);
		writer.putBoolean("focusNextChangeAfterTakingChange", focusNextChangeAfterTakingChange);
	}

	@Override
	public void readFrom(@NotNull ValueReader reader) throws DataException
	{
		// Each read passes the field's current value as the second argument, so calling this on a
		// new holder offers the constructor defaults as fallbacks.
		smartHome = reader.getBoolean("smartHome", smartHome);
		homeEndToLineNotDocument = reader.getBoolean("homeEndToLineNotDocument", homeEndToLineNotDocument);
		cursorLeftRightLimitToLine = reader.getBoolean("cursorLeftRightLimitToLine", cursorLeftRightLimitToLine);
		smartEnterAutoIndent = reader.getBoolean("smartEnterAutoIndent", smartEnterAutoIndent);
		smartEnterDeleteWhitespace = reader.getBoolean("smartEnterDeleteWhitespace", smartEnterDeleteWhitespace);
		smartEnterIgnoreEmptyLinesForIndentation = reader.getBoolean("smartEnterIgnoreEmptyLinesForIndentation", smartEnterIgnoreEmptyLinesForIndentation);
		focusNextChangeAfterTakingChange = reader.getBoolean("focusNextChangeAfterTakingChange", focusNextChangeAfterTakingChange);
	}

}
