package norterex;

/**
 * Whether a range endpoint itself belongs to the range.
 */
public enum RangeBound
{
    /**
     * Range should include endpoints.
     */
    INCLUDING,

    /**
     * Range should exclude endpoints.
     */
    EXCLUDING
}
