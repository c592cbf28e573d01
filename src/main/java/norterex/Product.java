package norterex;

/**
 * Product.
 */
public class Product {
}
