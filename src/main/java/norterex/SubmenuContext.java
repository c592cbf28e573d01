/*
 * Caption, fallback action and text translation shared by the branch and comment menu contexts.
 */
package norterex;

public interface SubmenuContext {
    public ActionId getContext();

    public String getCaption();

    public String translate(String text);
}
