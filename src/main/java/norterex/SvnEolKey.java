/*
 * Immutable key pairing an SVN eol-style with a mime-type for the SVN rule map, so equal pairs
 * must also hash alike.
 */
package norterex;

/** A lookup key for the (eol-style, mime-type) pair. */
final class SvnEolKey {
    private final SvnEolStyle svnEolStyle;
    private final SvnMimeType svnMimeType;

    public SvnEolKey(SvnEolStyle svnEolStyleValue, SvnMimeType svnMimeTypeValue) {
        this.svnEolStyle = svnEolStyleValue;
        this.svnMimeType = svnMimeTypeValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SvnEolKey that = (SvnEolKey) o;

        // Enum constants are singletons, so reference comparison is exact and also matches two
        // nulls.
        if (svnEolStyle != that.svnEolStyle) return false;
        if (svnMimeType != that.svnMimeType) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null field hashes as 0, and the mime hash is added to 31 times the eol hash; two null
        // fields give 0.
        int result = svnEolStyle != null ? svnEolStyle.hashCode() : 0;
        result = 31 * result + (svnMimeType != null ? svnMimeType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GsSvnEolPair{" +
                "svnEolStyleValue=" + svnEolStyle +
                ", svnMimeTypeValue=" + svnMimeType +
                '}';
    }
}
