package com.lorvirel.playerprolegacy.playlist;

/**
 * A representation of a where clause.
 */
public final class WhereClause
{
	/**
	 * The clause part of the where clause.
	 */
	public final String clause;

	/**
	 * An array representing the arguments of the clause.
	 */
	public final String[] args;

	/**
	 * Initializes a where clause.
	 * @param clause the clause part of the clause.
	 * @param args the arguments array.
	 */
    public WhereClause(String clause, String[] args)
    {
        // clause may be null and args may be null when there is nothing to bind.
        this.clause = clause;
        this.args = args;
    }
}
