package norterex;

/**
 * An item shown below a text line in an inline preview.
 */
public interface LineItem
{

    boolean isActive();

    int getLineIndex();

    /**
     * Whether the discussion the item stands for is resolved.
     */
    boolean isResolved();

}
