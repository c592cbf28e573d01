/*
 * Passes characters through a Reader unchanged and feeds each one to a small state machine that
 * records which line-ending kinds occur, counting lines and the current column. Both read
 * overloads call process for each character, which turns it into a CR, LF or SYMBOL event; handle
 * dispatches that event by LineEndingState. The first call to result sends a final EOF event,
 * which moves the state to FINISHED, and then classifies the three flags. Reading after that
 * throws. detect runs this whole cycle over a String.
 */
package norterex;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.jetbrains.annotations.NotNull;

/**
 * {@link java.io.FilterReader} that inspects line-endings while passing data through.
 */
public final class LineEndingDetector extends FilterReader  {
	@NotNull
	public static LineEnding detect(@NotNull String text) {
		LineEndingDetector detector = new LineEndingDetector(new StringReader(text));
		try {
			while (detector.read() != -1) {
			}
		} catch (IOException exception) {
			throw new RegistrationException(exception);
		}
		return detector.result();
	}
	
	public LineEndingDetector(@NotNull Reader in) {
		super(in);
	}

	// overrides
	
	@Override
	public int read() throws IOException {
		int in = super.read();
		if (in != -1) {
			process((char) in);
		}
		return in;
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		int readLen = super.read(cbuf, off, len);
		for ( int i = 0; i < readLen; i++ ) {
			// Indexes from off because that is where read filled cbuf; a readLen of -1 at end of
			// stream skips the loop.
			process(cbuf[i + off]);
		}
		return readLen;
	}
	
	// public
	
	/**
	 * Returns type of line-separator, or {@link LineEnding#UNKNOWN} if no
	 * line-endings were found.
	 * 
	 * <p> Expects the complete text to have been read.
	 */
	@NotNull
	public LineEnding result() {
		// The EOF event flushes a pending CR before classification, so text ending in "\r" counts
		// as a Mac ending.
		if (!isFinished()) {
			finish();
		}
		if (sawCrLf && !sawLf && !sawSymbol) {
			return LineEnding.WINDOWS;
		}
		if (sawLf && !sawCrLf && !sawSymbol) {
			return LineEnding.UNIX;
		}
		if (sawSymbol && !sawLf && !sawCrLf) {
			return LineEnding.MAC;
		}
		if (!sawCrLf && !sawLf && !sawSymbol) {
			// no line-endings at all
			return LineEnding.UNKNOWN;
		}
		// at least two kinds of line-endings were found
		return LineEnding.MIXED;
	}

	// accessing
	
	public int getLineCount() {
		return lineCount;
	}
	
	public int getColumnCount() {
		return columnCount;
	}
	
	// helpers
	
	private void process(char ch) {
		switch (ch) {
			case '\r':
				handle(LineEventType.CR); break;
			case '\n':
				handle(LineEventType.LF); break;
			default:
				handle(LineEventType.SYMBOL);
				// Runs after handle, so a symbol that closes a pending CR line resets the column
				// to 0 and then counts itself as column 1.
				++columnCount;
		}
	}
	
	private void finish() {
		handle(LineEventType.EOF);
		Assertions.check(isFinished());
	}
	
	private boolean isFinished() {
		return state == LineEndingState.FINISHED;
	}
	
	private void handle(LineEventType event) {
		switch (state) {
			case MAIN:
				handleMain(event); break;
			case RECEIVED_CR:
				handleReceivedCr(event); break;
			case FINISHED:
				throw new RegistrationException(
					"Line-ending detection is already finished, can\'t process new symbols"
				);
		}
	}
	
	private void handleMain(LineEventType event) {
		switch (event) {
			case EOF:
				state = LineEndingState.FINISHED;
				break;
			case LF:
				sawLf = true;
				newLine();
				break;
			case CR:
				state = LineEndingState.RECEIVED_CR;
				break;
			case SYMBOL:
				break;
		}
	}
	
	/**
	 * A CR is classified only when the next event arrives: LF makes it CRLF, and anything else
	 * counts it as a lone CR. A further CR stays in this state to wait for its own successor. For
	 * "a\r\rb", sawSymbol is set at the second CR and again at 'b', and two lines are counted.
	 */
	private void handleReceivedCr(LineEventType event) {
		switch (event) {
			case EOF:
				sawSymbol = true;
				newLine();
				state = LineEndingState.FINISHED;
				break;
			case SYMBOL:
				sawSymbol = true;
				newLine();
				state = LineEndingState.MAIN;
				break;
			case CR:
				sawSymbol = true;
				newLine();
				break;
			case LF:
				sawCrLf = true;
				newLine();
				state = LineEndingState.MAIN;
				break;
		}
	}
	
	private void newLine() {
		++lineCount;
		columnCount = 0;
	}
	
	// state

	private LineEndingState state = LineEndingState.MAIN;
	private boolean sawLf;
	private boolean sawSymbol;
	private boolean sawCrLf;
	private int lineCount;
	private int columnCount;
}
