package norterex;

/**
 * GMDOC IntegratedService.
 */
public interface IntegratedService {
}
