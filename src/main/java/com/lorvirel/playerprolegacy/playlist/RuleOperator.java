package com.lorvirel.playerprolegacy.playlist;

/**
 * An operator for a rule. May contain the logic for what % to use.
 */
public interface RuleOperator
{	
    /**
     * Creates a WhereClause based on the given field and value;
     * @param field The field to match.
     * @param arg The value to match against.
     * @return The corresponding WhereClause.
     */
	WhereClause toClause(SmartPlaylistField field, String arg);

	/**
	 * @see java.lang.Enum#ordinal()
	 */
	int ordinal();
}
