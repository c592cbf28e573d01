package norterex;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * If possible detects encoding of content in given {@link InputStreamSource}
 * by looking at byte-order marks. If no such mark was detected or the JVM does
 * not support detected Unicode encoding then, optionally after checking for
 * UTF-8 without BOM, the given fall-back {@link ReaderFactory} is used to
 * create the desired {@link Reader}.
 */
public class CharsetDetectingReaderFactory implements ReaderFactory {

	/**
	 * Whether to detect UTF-8 that is encoded without a BOM.
	 */
	private static final boolean detectUtf8WithoutBom = SystemProps.getBooleanProperty("text.detectUtf8WithoutBOM", true);

	/**
	 * Computes byte position where real text starts, i.e. position of first char
	 * that does not belong to BOM for UTF8.
	 * 
	 * @param bytes
	 *          the bytes to be tested.
	 * @return byte position of first character that is not part of the BOM marker
	 *         sequence.
	 */
	public static int bomLength(byte[] bytes) {
		/*
		 * If file starts with UTF-8 BOM/NCR marker then we have to strip these
		 * bytes.
		 */
		if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF
				&& (bytes[1] & 0xFF) == 0xBB
				&& (bytes[2] & 0xFF) == 0xBF)
			return 3;
		else
			return 0;
	}

	/**
	 * Checks whether the given stream can be read as UTF-8 and contains
	 * non-ASCII characters.
	 * 
	 * @param input
	 *          the stream to be tested.
	 * @return <code>true</code> if given stream looks like UTF-8 file.
	 */
	public static boolean looksLikeUtf8(BufferedInputStream input) {

		/*
		 * Set up strict decoder.
		 */
		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
		// With REPORT, malformed bytes throw an exception instead of being replaced, which the
		// catch below turns into false.
		decoder.onMalformedInput(CodingErrorAction.REPORT);
		decoder.onUnmappableCharacter(CodingErrorAction.REPORT);

		boolean hasNonAscii = false;

		try {
			// Closing this reader also closes the stream passed in.
			try (Reader test = new InputStreamReader(input, decoder)) {
				int b;
				while ((b = test.read()) >= 0) {

					// A NUL character marks the content as binary, not UTF-8.
					if (b == 0) {
						/*
						 * A zero character means this is not treated as UTF-8 text.
						 */
						return false;
					} else if (b >= 128)
						hasNonAscii = true;
				}
			}
		} catch (IOException e) {
			// Any IO error, decoding errors included, means the content is not treated as UTF-8.
			return false;
		}
		
		/*
		 * ASCII-only text is not declared as UTF-8.
		 */
		return hasNonAscii && true;
	}

	/**
	 * Checks whether given bytes can be parsed as UTF-8.
	 * 
	 * @param data
	 *          the bytes to be tested.
	 * @return <code>true</code> if given bytes look like UTF-8 file.
	 */
	public static boolean isValidUtf8(final byte[] data) {
		/*
		 * Check whether array contains non-ASCII character.
		 */
		boolean hasNonAscii = false;
		// Only bytes before the first zero byte are checked for non-ASCII; the decode below still
		// covers the whole array.
		for (byte b : data) {

			if (b == 0) {
				/*
				 * Stop at the first zero byte.
				 */
				break;
			}

			// Java bytes are signed, so non-ASCII bytes are negative and the b >= 128 test never
			// matches.
			if (b < 0 || b >= 128)
				hasNonAscii = true;
		}

		// Pure ASCII returns false, leaving the choice to other detection.
		if (!hasNonAscii)
			return false;

		/*
		 * Set up strict decoder.
		 */
		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
		decoder.onMalformedInput(CodingErrorAction.REPORT);
		decoder.onUnmappableCharacter(CodingErrorAction.REPORT);

		/*
		 * Try to decode input.
		 */
		try {
			// A zero byte decodes without error, so unlike looksLikeUtf8 it is not rejected here.
			decoder.decode(ByteBuffer.wrap(data));
		} catch (CharacterCodingException e) {
			return false;
		}

		return true;
	}

	private final ReaderFactory	fallback;
	private final boolean		detectUtf8;
	/**
	 * charsetName and explicitCharset are reset on each call, so one instance should not create
	 * readers concurrently.
	 */
	private String				charsetName;
	private boolean				explicitCharset;

	public CharsetDetectingReaderFactory(@NotNull final ReaderFactory fallback) {
		this(fallback, detectUtf8WithoutBom);
	}

	CharsetDetectingReaderFactory(@NotNull final ReaderFactory fallback, boolean detectUtf8) {
		if (fallback == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		this.fallback = fallback;
		this.detectUtf8 = detectUtf8;
	}

	@Override
	@NotNull
	public Reader createReader(@NotNull final InputStreamSource source) throws IOException {
		if (source == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		
		charsetName = null;
		explicitCharset = false;
		
		InputStream in = source.createStream();
		try {

			// Checks for a BOM: FF FE means UTF-16LE, FE FF means UTF-16BE, EF BB BF means UTF-8.
			// The BOM bytes are consumed, so the reader starts after them.
			final int b0 = in.read();
			if (b0 >= 0) {

				final int b1 = in.read();
				if (b1 >= 0) {

					try {
						if (b0 == 0xff && b1 == 0xfe) {
							final Reader reader = createCharsetReader("UTF-16LE", in, source);
							if (reader == null) {
								throw new IllegalStateException(String.format("@NotNull method must not return null"));
							}
							return reader;
						}
						else if (b0 == 0xfe && b1 == 0xff) {
							final Reader reader = createCharsetReader("UTF-16BE", in, source);
							if (reader == null) {
								throw new IllegalStateException(String.format("@NotNull method must not return null"));
							}
							return reader;
						}
						else {

							// The third byte is read only when the first two are not a UTF-16 BOM;
							// if it does not complete a UTF-8 BOM, the bytes are lost and the
							// stream is reopened below.
							final int b2 = in.read();
							if (b2 >= 0) {
								if (b0 == 0xef && b1 == 0xbb && b2 == 0xbf) {
									final Reader reader = createCharsetReader("UTF-8", in, source);
									if (reader == null) {
										throw new IllegalStateException(String.format("@NotNull method must not return null"));
									}
									return reader;
								}
							}
						}
					}
					catch (UnsupportedEncodingException e) {
						// fall-through
					}
				}
			}
		}
		finally {

			// A non-null charsetName means the stream has been handed to the returned reader, so
			// it must stay open.
			if (charsetName == null) {

				/*
				 * No charset found yet, lets try further options below.
				 */
				in.close();
			}
		}

		// Without a BOM, the content is read again from a fresh stream of the source.
		if (!detectUtf8) {
			final Reader reader = fallback.createReader(source);
			if (reader == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
			return reader;
		}
		else {
			final Reader reader = createDetectedReader(source);
			if (reader == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
			return reader;
		}
	}

	/**
	 * Getter for the charsetName.
	 *
	 * @return Returns the charsetName, or <code>null</code> if none was detected by {@link #createReader(InputStreamSource)}.
	 */
	@Nullable
	public String getCharsetName() {
		return charsetName;
	}

	/**
	 * Whether charset is unambiguous because a BOM was detected.
	 *
	 * @return Returns <code>true</code> if charset is unambiguous.
	 */
	protected boolean hasCharset() {
		return explicitCharset && charsetName != null;
	}

	private Reader createDetectedReader(final InputStreamSource source) throws IOException {
		/*
		 * Try to autodetect if text is UTF-8 based.
		 */
		if (looksLikeUtf8(new BufferedInputStream(source.createStream(), 32000))) {
			return createCharsetReader("UTF-8", null, source);
		}
		else
			return fallback.createReader(source);
	}

	/**
	 * Passing an open stream means the charset came from a BOM; passing null opens a new stream,
	 * which marks the charset as guessed.
	 */
	@NotNull private Reader createCharsetReader(@NotNull final String charsetName, @Nullable final InputStream in, @NotNull final InputStreamSource source) throws FileNotFoundException, UnsupportedEncodingException, StreamReadException {
		if (charsetName == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (source == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		final InputStreamReader out = new InputStreamReader(in != null ? in : source.createStream(), charsetName);
		this.charsetName = charsetName;
		this.explicitCharset = in != null;
		if (out == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return out;
	}
}
