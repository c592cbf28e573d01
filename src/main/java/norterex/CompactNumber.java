/*
 * Wraps a BigInteger and converts it to and from text by writing it in positional notation over a
 * fixed symbol list. The full list has 64 symbols and its encoding puts a '-' every five
 * characters. The restricted list has 61 symbols, no '0' and no grouping. Decoding skips every
 * '-', so grouped and ungrouped forms parse alike.
 */
package norterex;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompactNumber {
	// digits, upper case and lower case letters, '<' and '>'
	private final static List fullAlphabet = buildFullAlphabet();

	// digits without '0', upper case and lower case letters
	private final static List restrictedAlphabet = buildRestrictedAlphabet();

	/**
	 * Unchecked form of fromEncoded: a character outside the full alphabet surfaces as a
	 * RegistrationException wrapping the IOException.
	 */
	public static CompactNumber parse(String s) {
		try {
			return fromEncoded(s);
		}
		catch (IOException e) {
			throw new RegistrationException(e);
		}
	}

	public static CompactNumber fromEncoded(String s) throws IOException {
		return new CompactNumber(decodeWith(s, fullAlphabet));
	}

	public static CompactNumber fromRestricted(String s) throws IOException {
		return new CompactNumber(decodeWith(s, restrictedAlphabet));
	}

	public static CompactNumber of(BigInteger n) {
		return new CompactNumber(n);
	}

	public static CompactNumber fromBytes(byte[] bytes) {
		return new CompactNumber(new BigInteger(bytes));
	}

	/**
	 * Computes v to the power exponent mod modulus. The modulus comes from exp's first element and
	 * the exponent from its second; both are cast to CompactNumber.
	 */
	public static CompactNumber modPow(CompactNumber v, BlockSplit exp) {
		return CompactNumber.of(v.value.modPow(((CompactNumber)exp.getSecond()).value, ((CompactNumber)exp.getFirst()).value));
	}

	private final BigInteger value;

	private CompactNumber(BigInteger value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CompactNumber && value.equals(((CompactNumber)o).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return encode();
	}

	public BigInteger getValue() {
		return value;
	}

	/**
	 * Return the number encoded with the full alphabet, separated by '-' every 5 characters.
	 * It can be decoded using {@link #fromEncoded(String)}.
	 */
	public String encode() {
		return encodeWith(value, fullAlphabet, 5, 0);
	}

	/**
	 * Zero encodes as "1" here, since index 0 of this alphabet is '1'.
	 */
	public String encodeRestricted() {
		return encodeWith(value, restrictedAlphabet, Integer.MAX_VALUE, 0);
	}

	public byte[] toBytes() {
		return this.value.toByteArray();
	}

	/**
	 * Digits come out least significant first and are prepended, so the text reads most
	 * significant first. Before the digit that would start a new group of chunkSize, a '-' is
	 * prepended, so groups count from the right: seven digits read xx-xxxxx. The do-while always
	 * emits at least one digit, so zero gives the alphabet's first symbol. Example: 64 in base 64
	 * yields 0 then 1, read as "10".
	 */
	private static String encodeWith(BigInteger v, List alphabet, int chunkSize, int minLength) {
		Assertions.check(!alphabet.contains('-'));
		BigInteger base = new BigInteger(String.valueOf(alphabet.size()));

		StringBuilder result = new StringBuilder();
		int n = 0;
		int len = 0;
		do {
			BigInteger mod = v.mod(base);
			v = v.divide(base);
			char ch = (Character)alphabet.get(mod.intValue());
			if (n == chunkSize) {
				result.insert(0, '-');
				n = 0;
			}
			++n;
			++len;

			result.insert(0, ch);
		} while (!v.equals(BigInteger.ZERO) || len < minLength);

		return result.toString();
	}

	/**
	 * Horner evaluation: total = total * base + symbol index, so "10" in the full alphabet is
	 * 1*64+0 = 64. A '-' is skipped wherever it occurs, and any other unknown character throws
	 * IOException. An empty string yields zero.
	 */
	private static BigInteger decodeWith(String s, List alphabet) throws IOException {
		Assertions.check(!alphabet.contains('-'));
		BigInteger base = new BigInteger(String.valueOf(alphabet.size()));

		BigInteger result = BigInteger.ZERO;
		for (int i=0; i<s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '-') {
				continue;
			}

			int val = alphabet.indexOf(ch);
			if (val == -1) {
				throw new IOException("missing '-'");
			}
			result = result.multiply(base);
			result = result.add(BigInteger.valueOf(val));
		}
		return result;
	}

	/**
	 * Index equals digit value: '0'-'9' are 0-9, 'A'-'Z' are 10-35, 'a'-'z' are 36-61, then '<' is
	 * 62 and '>' is 63.
	 */
	private static List buildFullAlphabet() {
		List alphabet = new ArrayList();
		for (int i=0; i<64; i++) {
			char ch;
			if (i < 10) {
				ch = (char)('0'+i);
			}
			else if (i < 36) {
				ch = (char)('A'+i-10);
			}
			else if (i < 62) {
				ch = (char)('a'+i-36);
			}
			else if (i < 63) {
				ch = '<';
			}
			else {
				ch = '>';
			}
			alphabet.add(ch);
		}
		return Collections.unmodifiableList(alphabet);
	}

	/**
	 * '1'-'9' are 0-8, 'A'-'Z' are 9-34 and 'a'-'z' are 35-60.
	 */
	private static List buildRestrictedAlphabet() {
		List alphabet = new ArrayList();
		for (int i=0; i<61; i++) {
			char ch;
			if (i < 9) {
				ch = (char)('1'+i);
			}
			else if (i < 35) {
				ch = (char)('A'+i-9);
			}
			else {
				ch = (char)('a'+i-35);
			}
			alphabet.add(ch);
		}
		return Collections.unmodifiableList(alphabet);
	}
}
