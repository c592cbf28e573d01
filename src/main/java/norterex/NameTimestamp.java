/*
 * Holds a name and a long timestamp in final fields, both set once by the constructor.
 */
package norterex;

public class NameTimestamp {

	private final String name;
	private final long timestamp;

	public NameTimestamp(String name, long timestamp) {
		this.name = name;
		this.timestamp = timestamp;
	}

	public String getName() {
		return name;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
