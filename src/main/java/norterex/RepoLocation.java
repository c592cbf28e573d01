/*
 * Immutable holder of an SvnLocation, a BaseTree and an SvnUrl. The second constructor builds the
 * SvnLocation from a URL with SvnLocation.ofHead, so callers holding only a URL need not create
 * one.
 */
package norterex;

public class RepoLocation {
	private final SvnLocation storage;
	private final BaseTree repository;
	private final SvnUrl location;

	public RepoLocation(SvnLocation storage, BaseTree repository, SvnUrl location) {
		this.storage = storage;
		this.repository = repository;
		this.location = location;
	}

	public RepoLocation(SvnUrl url, BaseTree repository, SvnUrl location) {
		this.storage = SvnLocation.ofHead(url);
		this.repository = repository;
		this.location = location;
	}

	public SvnLocation getStorage() {
		return storage;
	}

	public BaseTree getRepository() {
		return repository;
	}

	public SvnUrl getLocation() {
		return location;
	}
}
