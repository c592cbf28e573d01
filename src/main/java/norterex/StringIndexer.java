/*
 * Gives each distinct normalized string a dense index in first-seen order, starting at 0, and
 * counts how often each was seen. Both values are packed into one Long per key. Example: with the
 * normalizer LineSequence2 uses, "A", "b" and " a " yield 0, 1 and 0.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

public final class StringIndexer {
	private final Map indices = new HashMap();
	private final TextNormalizer normalizer;
	private int nextIndex;

	public StringIndexer(TextNormalizer normalizer) {
		this.normalizer = normalizer;
	}

	public int indexOf(String key) {
		return this.lookup(new NormalizedKey(this.normalizer.normalize(key)));
	}

	private int lookup(NormalizedKey key) {
		Long indexAndCount = (Long)this.indices.get(key);
		int index;
		int count;
		if(indexAndCount == null) {
			index = this.nextIndex;
			count = 1;
			// Only a string not seen before advances the counter, so indexes have no gaps.
			++this.nextIndex;
		} else {
			index = this.unpackIndex(indexAndCount.longValue());
			count = this.unpackCount(indexAndCount.longValue()) + 1;
		}

		long value = this.pack(index, count);
		this.indices.put(key, new Long(value));
		return index;
	}

	// The count is kept in the upper 32 bits, the index in the lower ones.
	private long pack(int index, int count) {
		// Example: index 5 with count 2 packs to (2 << 32) | 5. unpackIndex gives 5 back and
		// unpackCount gives 2.
		return (long)count << 32 | index;
	}

	private int unpackIndex(long value) {
		return (int)value;
	}

	private int unpackCount(long value) {
		return (int)(value >> 32);
	}
}
