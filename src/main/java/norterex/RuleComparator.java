package norterex;

import java.util.Comparator;

class RuleComparator implements Comparator
{
	final RuleMatcher matcher;

	RuleComparator(RuleMatcher matcher)
	{
		this.matcher = matcher;
	}

	/**
	 * Orders by BranchBinding.COMPARATOR first, then by rule position, so ties break the same way each
	 * time.
	 */
	public int compareRules(TrieNode a, TrieNode b)
	{
		int ruleOrder = BranchBinding.COMPARATOR.compare((BranchBinding)matcher.ruleSet.allPatterns.get(a.ruleIndex), (BranchBinding)matcher.ruleSet.allPatterns.get(b.ruleIndex));
		if (ruleOrder != 0)
			return ruleOrder;
		// Subtraction is fine here because ruleIndex values are list positions and never negative.
		return a.ruleIndex - b.ruleIndex;
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		return compareRules((TrieNode)o1, (TrieNode)o2);
	}

}
