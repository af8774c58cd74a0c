package com.lorvirel.playerprolegacy.playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class for building where clauses by appending additional
 * individual clauses and joining them with AND or OR.
 */
public final class WhereBuilder
{
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    /**
     * Builds the WhereClause from the currently specified parameters.
     * @return The resulting where clause.
     */
    public final WhereClause build()
    {
        // An empty builder gives a WhereClause with null clause and null args.
        String[] argsArray = null;
        if (args.size() > 0)
        {
            argsArray = new String[args.size()];
            args.toArray(argsArray);
        }
        String clause = null;
        if (sql.length() > 0)
        {
            clause = sql.toString();
        }
        return new WhereClause(clause, argsArray);
    }

    /**
     * Appends a WhereClause to the where clause being built.
     * @param matchUsing How to match the input clause with the existing clause.
     * @param input The input clause to join with
     */
    public final WhereBuilder append(MatchType matchUsing, WhereClause input)
    {
        // Earlier clauses are wrapped in parentheses before the joiner, so mixing AND and OR keeps
        // left-to-right grouping: "(a) AND b", then "((a) AND b) OR c".
        if (sql.length() > 0)
        {
            // The current length is non-zero, so things have
            // already been appended to the SQL.
            sql.insert(0, '(');
            sql.append(") ");
            sql.append(matchUsing.label);
            sql.append(" ");
        }
        sql.append(input.clause);
        // Arguments are added in the order of their clauses so the '?' placeholders line up.
        if (input.args != null)
        {
            for (int y = 0; y < input.args.length; y++)
            {
                args.add(input.args[y]);
            }
        }
        return this;
	}
}
