package norterex;

/**
 * Product info.
 */
public class ProductInfo {
}
