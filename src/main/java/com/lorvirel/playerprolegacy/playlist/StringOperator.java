/*
 * Each operator pairs plain and escaped SQL with a value pattern whose '$' becomes the match
 * value.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.provider.MediaStore;

/**
 * Operators for matching text columns, using the _key column where one exists.
 */
public enum StringOperator implements RuleOperator
{
	contains("LIKE ?", "LIKE ? ESCAPE '\\'", "%$%"),
	ncontains("NOT LIKE ?", "NOT LIKE ? ESCAPE '\\'", "%$%"),
	is("=?", "=?", "$"),
	nis("<>?", "<>?", "$"),
	startswith("LIKE ?", "LIKE ? ESCAPE '\\'", "$%"),
	endswith("LIKE ?", "LIKE ? ESCAPE '\\'", "%$");

	private final String sqlPattern;
	private final String escapedSqlPattern;
	private final String valuePattern;

	StringOperator(String sql1, String sql2, String value)
	{
		sqlPattern = sql1;
		escapedSqlPattern = sql2;
		valuePattern = value;
	}
	
	@Override
	public final WhereClause toClause(SmartPlaylistField field, String arg)
	{
		String column = field.keyColumn;
		boolean flag = true;
		if (column == null)
		{
			flag = false;
			column = field.column;
		}
		String sql = flag ? escapedSqlPattern : sqlPattern;

		String value = arg;
		// Key columns get the MediaStore.Audio.keyFor output with LIKE wildcards escaped; plain
		// columns get the value as typed, so in LIKE operators % and _ stay wildcards.
		if (flag)
		{
		    value = MediaStore.Audio.keyFor(arg);
			if (escapedSqlPattern.contains("ESCAPE"))
			{
				// Backslash is doubled first so the escape backslashes added next stay single.
				value = value.replace("\\", "\\\\");
				value = value.replace("%", "\\%");
				value = value.replace("_", "\\_");
			}
		}
        // For example, genre with contains and "rock" gives name LIKE ? with args ["%rock%"].
        return new WhereClause(column + " " + sql, new String[] { valuePattern.replace("$", value) });
	}
}
