/*
 * Value holding an issue's URL, title, key and score; the constructor's name argument becomes the
 * URL.
 */
package norterex;

public class IssueInfo {
    private final String url;
    private final String title;
    private final String key;
    private final int score;

    public IssueInfo(String name, String title, String key, int score) {
        this.url = name;
        this.title = title;
        this.key = key;
        this.score = score;
    }

    @Override
    public String toString() {
        return title + " (" + key + ")";
    }

    /**
     * Mixes all four fields, matching equals; every string field must be non-null, or hashCode and
     * equals throw.
     */
    @Override
    public int hashCode() {
        return url.hashCode() ^ title.hashCode() ^ key.hashCode() ^ score;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires exactly the same class, so a subclass instance never equals an IssueInfo.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }

        IssueInfo other = (IssueInfo) obj;
        return url.equals(other.url) && title.equals(other.title) && key.equals(other.key)
                && other.score == score;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public int getScore() {
        return score;
    }
}
