/*
 * Builds column-symbol-placeholder comparison clauses, binding the value as a query argument.
 */
package com.lorvirel.playerprolegacy.playlist;

/**
 * Operators for numbers and dates.
 */
public enum RelationalOperator implements RuleOperator
{
	is("="), nis("<>"), isgreater(">"), isless("<");

	private final String symbol;

	RelationalOperator(String symbol)
	{
		this.symbol = symbol;
	}
	
	@Override
	public final WhereClause toClause(SmartPlaylistField field, String arg)
	{
		// For example, year with isgreater and "2000" gives the clause year>? with args ["2000"].
		return new WhereClause(field.column + symbol + "?", new String[] { arg });
	}
}
