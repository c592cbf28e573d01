package norterex;

/**
 * GMDOC HighlightRequest.
 */
public class HighlightRequest {
}
