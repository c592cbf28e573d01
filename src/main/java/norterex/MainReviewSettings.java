/*
 * Stores serialized layout strings for the main and review perspectives, plus which of the two
 * opens by default.
 */
package norterex;

public interface MainReviewSettings {
    String getMain();
    void setMain(String xml);

    String getReview();
    void setReview(String xml);

    boolean isMainDefault();
    void setMainDefault(boolean enable);
}
