/*
 * Turns a date rule into an SQL where clause, converting the rule's value from seconds to
 * milliseconds for the last-played field.
 */
package com.lorvirel.playerprolegacy.playlist;

/**
 * Operators for dates. A rule's value is a time in seconds since 1970 (is after, is before) or a
 * span of seconds back from now (in the last, not in the last). The media library keeps its
 * dates in seconds, the statistics the last play in milliseconds.
 */
public enum DateOperator implements RuleOperator
{
	isafter, isbefore, isinthelast, nisinthelast;

	@Override
	public final WhereClause toClause(SmartPlaylistField field, String arg)
	{
		// Example: isinthelast with "86400" at a current time of 1000000 s gives 913600. For
		// lastplayed this becomes 913600000 ms and the clause is column > ?. Text that is not a
		// number throws NumberFormatException.
		long seconds = Long.parseLong(arg.trim());
		if (this == isinthelast || this == nisinthelast) {
			seconds = System.currentTimeMillis() / 1000L - seconds;
		}
		// Only lastplayed is scaled to milliseconds; every other date field stays in seconds.
		long value = field == SmartPlaylistField.lastplayed ? seconds * 1000L : seconds;
		String[] args = new String[] { Long.toString(value) };
		// isafter and isinthelast both use > with the same value. isbefore uses <. nisinthelast
		// falls through to default.
		switch (this) {
			case isafter:
			case isinthelast:
				return new WhereClause(field.column + ">?", args);
			case isbefore:
				return new WhereClause(field.column + "<?", args);
			default:
				// Never played counts as not played in the last span.
				return new WhereClause("(" + field.column + "<? OR " + field.column + " IS NULL)", args);
		}
	}
}
