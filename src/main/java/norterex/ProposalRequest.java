package norterex;

/**
 * Proposal request.
 */
public class ProposalRequest {
}
