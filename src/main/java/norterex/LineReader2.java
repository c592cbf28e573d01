package norterex;

import java.io.IOException;
import java.io.Reader;

import org.jetbrains.annotations.Nullable;

/**
 * This reader reads lines from a reader ended by '\n' or EOF, optionally also by '\r'.
 * Note that this implementation is not thread-safe.
 */
public class LineReader2 extends Reader {
	private final Reader reader;
	private final boolean skipEmptyEof;
	private final boolean treatCrAsEol;

	private char[] buffer;
	/**
	 * Set to '\n' after a '\r' line end, so a following '\n' is dropped rather than ending an
	 * empty line.
	 */
	private int pendingChar;
	private boolean eof;

	public LineReader2(Reader reader, boolean skipEmptyEof, int initialBufferSize, boolean treatCrAsEol) {
		this.reader = reader;
		this.skipEmptyEof = skipEmptyEof;
		this.treatCrAsEol = treatCrAsEol;

		this.buffer = new char[initialBufferSize];
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		return this.reader.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		this.reader.close();
	}

	/**
	 * This method reads the next line.
	 *
	 * @return the line or {@code null} on EOF.
	 */
	@Nullable
	public String readLine() throws IOException {
		if (this.eof) {
			return null;
		}

		int len = 0;
		for(int next = this.read(); next != -1; next = this.read()) {
			int ch = this.pendingChar;
			this.pendingChar = -1;
			// Skips the one character that equals the pending '\n'; any other character is stored
			// normally.
			if (next != ch) {
				// extend buffer if needed (rare)
				if (len == buffer.length) {
					char[] larger = new char[buffer.length *2];
					System.arraycopy(buffer, 0, larger, 0, buffer.length);
					buffer = larger;
				}

				char c = (char)next;
				buffer[len] = c;
				if (next == '\r' && this.treatCrAsEol) {
					this.pendingChar = '\n';
					return new String(buffer, 0, len);
				}
				if (next == '\n') {
					return new String(buffer, 0, len);
				}
				++len;
			}
		}

		this.eof = true;
		// With skipEmptyEof, text ending in a line break gives no extra empty last line.
		return len == 0 && this.skipEmptyEof ? null : new String(buffer, 0, len);
	}

}
