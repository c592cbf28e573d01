package norterex;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteLocation
 {

	private RemoteLocation(
	  @Nullable String scheme,
	  @Nullable String user,
	  @Nullable String host,
	  @NotNull String path) {
		this.scheme = scheme;
		this.user = user;
		this.host = host;
		this.path = path;
		// localPath is built only when a scheme or host is present and the path is a valid
		// absolute Unix path: git@h:/repo gets one, git@h:repo and a bare /repo get null.
		localPath = scheme == null && host == null || !UnixPath.isValidAbsolute(path) ?
		       null :
		       UnixPath.fromString(path);
	}

	public static RemoteLocation parse(@NotNull String location) {

		final String[] r = splitRemote(location);

		if(r != null) {
			return new RemoteLocation(r[0], r[1], r[2], r[3]); }

		else {
			final String[] l = splitScpLike(location);
			if(l != null) {
				return new RemoteLocation(l[0], l[1], l[2], l[3]); }

			else {
				return new RemoteLocation(null, null, null, location); } }
	}

	/**
		If both locations have the same scheme and host, are no local files and have
		absolute paths, returns a String to be used as relative path to the second location.
		Otherwise, returns <code>null</code>.
	**/
	public static @Nullable String relativePath(RemoteLocation first, RemoteLocation second) {

		// User is not compared, so locations differing only in user still get a relative path.
		if( !Objects.equals(first.scheme, second.scheme) ||
		    !Objects.equals(first.host, second.host)) {
			return null; }

		if(first.isLocalFile() || second.isLocalFile()) {
			return null; }

		final String firstPath = first.path;
		final String secondPath = second.path;

		if( !UnixPath.isValidAbsolute(firstPath) ||
		    !UnixPath.isValidAbsolute(secondPath)) {
			return null; }

		UnixPath from = UnixPath.fromString(firstPath);
		UnixPath to = UnixPath.fromString(secondPath);

		UnixPath common = PathUtils2.commonAncestor(from, to);

		StringBuilder r = new StringBuilder();

		// One ../ is added per level climbed from the first path to the common ancestor, or ./
		// when none is needed; then the second path below that ancestor follows, minus its first
		// character. E.g. /a/b/c to /a/d with ancestor /a gives ../../ plus that remainder.
		while( !from.equals(common)) {
			r.append("../");
			from = from.requireParent(); }

		if(r.length() == 0) {
			r.append("./"); }

		r.append(NullChecks.checkNotNull(to.relativeTo(from)).getPath().substring(1));

		return r.toString(); }

	public static RemoteLocation fromFile(File location) {
		return new RemoteLocation(null, null, null, location.getAbsolutePath()); }

	public static @Nullable RemoteLocation resolve(@NotNull RemoteLocation location, @NotNull String relativePath) {

		String base = location.toString();

		// The appended slash makes every remaining segment end in '/', so each loop pass consumes
		// a ./, a ../ or one named segment and the loop ends.
		if( !relativePath.endsWith("/")) {
			relativePath = relativePath + "/"; }

		if( !relativePath.startsWith("./") &&
		    !relativePath.startsWith("../")) {
			return parse(relativePath); }

		boolean local = location.isLocalFile();
		if(local) {
			base = base.replace(File.separatorChar, '/'); }

		while(relativePath.length() > 0) {

			if(relativePath.startsWith("./")) {
				relativePath = relativePath.substring(2); }

			else if(relativePath.startsWith("../")) {

				final int parentSlash = base.endsWith("/") ?
				         base.lastIndexOf('/', base.length() - 2) :
				         base.lastIndexOf('/');

				if(parentSlash < 0) {
					return null; }

				else if(parentSlash > 0) {
					if(base.charAt(parentSlash - 1) == '/') {
						return null; } }

				relativePath = relativePath.substring(3);
				base = base.substring(0, parentSlash + 1); }

			else {
				final int slash = relativePath.indexOf("/");

				if(slash >= 0) {
					base = base + (base.endsWith("/") ? "" : "/") + relativePath.substring(0, slash + 1);
					relativePath = relativePath.substring(slash + 1); } } }

		if(base.endsWith("/")) {
			final int protocol = base.indexOf("://");
			if(base.lastIndexOf('/', base.length() - 2) >= (protocol < 0 ? 0 : protocol + 3)) {
				base = base.substring(0, base.length() - 1); } }

		if(local) {
			base = base.replace('/', File.separatorChar); }

		return parse(base); }

	public static RemoteLocation of(
	  @Nullable String scheme,
	  @Nullable String user,
	  @Nullable String host,
	  @NotNull String path) {
		return new RemoteLocation(scheme, user, host, path); }

	public static RemoteLocation withPath(RemoteLocation location, UnixPath q) {

		StringBuilder builder = new StringBuilder();

		builder.append(location.path);

		// Exactly one slash joins the two, e.g. path /repo and q given as sub/x give /repo/sub/x.
		if( !location.path.endsWith("/")) {
			builder.append("/"); }

		builder.append(q.withoutLeadingSlash());

		return new RemoteLocation(location.scheme, location.user, location.host, builder.toString());
	}

	@Override
	public boolean equals(Object other) {

		if(other == null   ||
		   other.getClass() != this.getClass()) return false;

		RemoteLocation that = (RemoteLocation)other;

		return
			Objects.equals(this.scheme, that.scheme) &&
			Objects.equals(this.user,    that.user) &&
			Objects.equals(this.host, that.host) &&
			Objects.equals(this.path,    that.path) &&
			Objects.equals(this.localPath, that.localPath);
	}

	@Override
	public int hashCode() {
		return
			( scheme == null ? 0 : scheme.hashCode()) ^
			( user == null ? 0 : user.hashCode()) ^
			( host == null ? 0 : host.hashCode()) ^
			path.hashCode();
	}

	@Override
	public String toString() {

		if(scheme == null &&
		   user    == null &&
		   host == null) {
			return path; }

		else {
			// The colon appears only in scp form, with no scheme but both user and host, so
			// git@h:r parses back to the same parts.
			return
				(scheme != null ? scheme + "://" : "") +
				(user    != null ? user + "@"   : "") +
				(host != null ? host :    "") +
				(scheme == null && user != null && host != null ? ":" : "") +
				path; }
	}

	/**
	 * Any scheme, or an scp location with an absolute path, is remote. Otherwise, off Windows a
	 * path is local unless it contains :/, so git@h:repo counts as local; on Windows only drive
	 * forms such as C: or C:/x are.
	 */
	public boolean isLocalFile() {

		if(scheme != null) {
			return false; }

		if(user != null &&
		   host != null &&
		   localPath != null) {
			return false; }

		if( !Platform2.isWindows()) {
			return !path.contains(":/"); }

		else {
			String normalized = path.replace('\\', '/');
			return
				normalized.length() >= 2            &&
				Character.isLetter(normalized.charAt(0)) &&
				normalized.charAt(1) == ':'          &&
				(normalized.length() < 3 ||
				 normalized.charAt(2) == '/'); }
	}

	public @Nullable String getScheme() {
		return scheme; }

	public @Nullable String getUser() {
		return user; }

	public @Nullable String getHost(boolean forUri) {

		if(host != null &&
		   forUri) {

			int colon = host.indexOf(':');

			if(colon >= 0) {
				return host.substring(0, colon); }
			else {
				return host; } }

		else {
			return host; }
	}

	/**
	 * For a location with scheme, user or host, a missing leading slash is added and a doubled one
	 * reduced: r and //r both give /r.
	 */
	public @NotNull String getPath(boolean forUri) {

		if(forUri &&
		   (host != null ||
		    user != null ||
		    scheme != null)) {

			if(path.startsWith("//")) {
				return path.substring(1); }

			else if( !path.startsWith("/")) {
				return "/" + path; }

			else {
				return path; } }

		else {
			return path; }
	}

	public @Nullable UnixPath getLocalPath() {
		return localPath; }

	public String toUriString(boolean isLocalUri) {

		if(isLocalUri &&
		   scheme != null) {
			return toString().replace(" ", "%20"); }
		else {
			return toString(); }
	}

	public String asString() {
		return toString(); }

	/**
		Splits a location of the form <em>scheme://[user@]host[/path]</em>.

		@return An array of the scheme, user, host, and path; if no scheme was present, the
		return value will be null.
	**/
	private static @Nullable String[] splitRemote(String location) {

		location = TextUtils.trimToNull(location);
		if(location == null) return null;

		final int protocol = location.indexOf("://");
		if(protocol < 0) return null;

		final String scheme = TextUtils.emptyToNull(location.substring(0, protocol));

		String rest = location.substring(protocol + 3);
		if(rest.length() == 0) return null;

		int slash   = rest.indexOf("/");
		int at = slash > 0 ? rest.lastIndexOf("@", slash) : rest.lastIndexOf("@");

		if(slash > 0  &&
		   at > slash) {
			at = -1; }

		String user;

		if(at >= 0) {
			user = TextUtils.emptyToNull(rest.substring(0, at));
			rest  = rest.substring(at + 1); }
		else {
			user = null; }

		int pathStart = rest.indexOf('/');

		final String host  = pathStart >= 0 ? TextUtils.emptyToNull(rest.substring(0, pathStart)) : rest;
		final String path = pathStart >= 0 ? rest.substring(pathStart) : "";

		return new String[] {scheme, user, host, path}; }

	/**
		Supports scp-style paths. We accept only the <em>user@host:path</em>
		format here.
	**/
	private static @Nullable String[] splitScpLike(String location) {

		location = TextUtils.trimToNull(location);
		if(location == null) {
			return null; }

		final int colon = location.indexOf(":");
		if(colon < 0) {
			return null; }

		final int slash = location.indexOf("/");

		if(slash >= 0  &&
		   slash < colon) {
			return null; }

		int at = -1;

		// The last '@' before the colon is kept; none, or one at index 0, rejects the string, so
		// the user is never empty and C:/x stays a bare path.
		while(true) {
			final int next = location.indexOf("@", at + 1);
			if(next >= 0  &&
			   (colon <= 0 ||
			    next < colon) &&
			   (slash <= 0 ||
			    next < slash)) {
				at = next; }
			else {
				break; } }

		if(at <= 0) {
			return null; }

		final String user  = TextUtils.emptyToNull(location.substring(0, at));

		final String rest = location.substring(at + 1);
		final int hostEnd = rest.indexOf(":");

		if(hostEnd < 0) {
			return null; }

		else {
			final String host  = TextUtils.emptyToNull(rest.substring(0, hostEnd));
			final String path = rest.substring(hostEnd + 1);

			return new String[] {null, user, host, path}; }
	}

	private final	String		scheme;
	private final	String		user;
	private final	String		host;
	private final	String		path;
	private final	UnixPath	localPath;
}
