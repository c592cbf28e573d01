/*
 * Set of UnixPath values keyed by their mapped form, so paths that map equal count once. add
 * returns true only for a new key and stores the latest original path.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

public class MappedPathSet  {
	public MappedPathSet(PathMapper mapper) {
		this.mapper = mapper;
	}
	
	private final PathMapper mapper;
	private final Map entries = new HashMap();
	
	public boolean contains(UnixPath path) {
		return entries.containsKey(mapper.map(path));
	}
	
	public boolean add(UnixPath path) {
		return entries.put(mapper.map(path), path) == null;
	}
}
