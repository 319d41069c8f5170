/*
 * Keeps an ordered list of alias entries and finds one by a normalized name matched against each
 * entry's name or alias.
 */
package SolnoFen;

import java.util.Vector;

/** Registry for object aliases. */
public class AliasRegistry {

	private Vector<AliasEntry> entries = new Vector<AliasEntry>();

	/**
	 * Returns the registry itself so adds can be chained; duplicates are kept in insertion order.
	 */
	public AliasRegistry add(AliasEntry entry) {
		entries.add(entry);

		return this;
	}

	public Vector<AliasEntry> getEntries() {
		return entries;
	}

	/** Returns true whether any table registered by this name or alias. */
	public boolean contains(String schemaName) {
		schemaName = StringUtils.normalize(schemaName);

		for (AliasEntry entry : entries)
			if (schemaName.equals(entry.getName()) ||
				schemaName.equals(entry.getAlias()))
				return true;

		return false;
	}

	/**
	 * Returns the first matching entry in insertion order, or null when none matches.
	 */
	public AliasEntry find(String schemaName) {
		schemaName = StringUtils.normalize(schemaName);

		for (AliasEntry entry : entries)
			if (schemaName.equals(entry.getName()) ||
					schemaName.equals(entry.getAlias()))
					return entry;

		return null;
	}

}
