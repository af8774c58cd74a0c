/*
 * Holds one smart-playlist rule as field, operator and value, and rebuilds it from its serialized
 * text form.
 */
package com.lorvirel.playerprolegacy.playlist;

/**
 * A single rule, as used by SmartPlaylist.
 */
public final class Rule
{
	public SmartPlaylistField field;
    public RuleOperator operator;
    public String value;

    public Rule(SmartPlaylistField field, RuleOperator operator, String value)
    {
        this.field = field;
        this.operator = operator;
        this.value = value;
    }

	/**
	 * Parses a serialized "Rule{...}" string into a Rule object
	 */
    public static Rule parse(String json)
    {
    	// The expected form is Rule{field^Tname^value}, where T is 0 for StringOperator, 1 for
    	// RelationalOperator and 2 for DateOperator; for example, Rule{year^1isgreater^2000} gives
    	// year, isgreater and "2000".
    	int index = json.indexOf("Rule{");
    	if (index != -1)
    	{
        	int end = json.indexOf("^", index);
        	// A missing '^' makes substring throw, and an unknown field name makes valueOf throw
        	// IllegalArgumentException.
        	SmartPlaylistField field = SmartPlaylistField.valueOf(json.substring(index + "Rule{".length(), end));
        	end++;
        	String type = json.substring(end, end + 1);
        	end++;
        	index = json.indexOf("^", end);
        	String name = json.substring(end, index);
        	RuleOperator operator = null;
        	if ("0".equals(type))
        	{
             	operator = StringOperator.valueOf(name);
        	}
        	else if ("1".equals(type))
        	{
             	operator = RelationalOperator.valueOf(name);
        	}
        	else if ("2".equals(type))
        	{
             	operator = DateOperator.valueOf(name);
        	}
        	else
        	{
        		throw new IllegalArgumentException("Bad props: " + json);
        	}
        	end = index + 1;
        	index = json.indexOf("}", end);
        	// The value is whatever lies between the second '^' and the next '}'.
        	return new Rule(field, operator, json.substring(end, index));
    	}
    	return null;
    }
}
