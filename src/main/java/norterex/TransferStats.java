/*
 * Mutable accumulator of a running total and a count, both starting at zero; plus only computes
 * the sum, while add stores it.
 */
package norterex;

public class TransferStats {
	private long total;
	private long count;

	public TransferStats() {
		this.total = 0;
	}

	public long getTotal() {
		return total;
	}

	public long plus(long delta) {
		return total + delta;
	}

	public void add(long delta) {
		this.total = plus(delta);
	}

	public long getCount() {
		return count;
	}

	public void increment() {
		count++;
	}
}
