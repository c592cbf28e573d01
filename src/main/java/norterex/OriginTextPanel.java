package norterex;

/**
 * Panel that shows origin text.
 */
public class OriginTextPanel {
}
