/*
 * Keeps smart playlists in a map keyed by name and persists them as one settings string of
 * serialized entries joined by '~'. The constructor reads that string, writing a default set first
 * when none is stored, and parses it into the map. Each of addRule, renameRule and removeRule
 * rewrites the whole string. Lookups go by name or by numeric id, and getRuleOrDefault tries the
 * first, then the second.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.content.Context;
import android.content.res.Resources;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public final class SmartPlaylistStore {

    /**
     * Sorted by name, so saving and getRulesOfType walk playlists in name order, and a name maps
     * to at most one playlist.
     */
    private TreeMap rulesByName; /* String,SmartPlaylist */
    private PlayerProSettings settings;
    private Context context;

    public SmartPlaylistStore(Context context, PlayerProSettings playerProSettings) {
        this.context = context;
        this.settings = playerProSettings;

        this.rulesByName = new TreeMap();
        String encodedRules = settings.getSplList();
        if (null == encodedRules) {
            // Defaults are built from resources and current settings; e.g. getNumWeeks returning 4
            // gives a date rule of 4 * 604800 = 2419200.
            final Resources resources = context.getResources();
            // Default smart playlists; the recently added period is stored in weeks and encoded in seconds.
            encodedRules = "SPL{-1^" + resources.getString(R.string.recentlyadded)
                    + "^and^mostrecentlyadded^mostrecentlyadded^1000^Rule{dateadded^2isinthelast^"
                    + settings.getNumWeeks() * 604800 + "}}~SPL{-2^" + resources.getString(R.string.toprated)
                    + "^and^highestrating^highestrating^" + settings.getSplNumTopRated() + "^Rule{rating^1isgreater^153}}~SPL{-3^"
                    + resources.getString(R.string.recentlyplayed) + "^and^mostrecentlyplayed^mostrecentlyplayed^"
                    + settings.getSplNumRecentlyPlayed() + "^Rule{playcount^1isgreater^0}}~SPL{-4^" + resources.getString(R.string.mostplayed)
                    + "^and^mostoftenplayed^mostoftenplayed^" + settings.getSplNumMostPlayed() + "^Rule{playcount^1isgreater^0}}~SPL{-5^"
                    + resources.getString(R.string.leastplayed) + "^and^leastoftenplayed^leastoftenplayed^"
                    + settings.getSplNumLeastPlayed() + "}~SPL{-7^" + resources.getString(R.string.podcasts_listitem)
                    + "^and^title^title^1000^Rule{ispodcast^1is^1}}";
            // The defaults are saved at once, so later runs parse the stored string instead of
            // rebuilding it.
            settings.setSplList(encodedRules);
            settings.applyChanges();
        }
        parseRules(encodedRules);
    }

    private void saveRules() {
        final StringBuilder encodedRules = new StringBuilder();
        for (Iterator i = rulesByName.values().iterator(); i.hasNext();) {
            SmartPlaylist rule = (SmartPlaylist) i.next();
            encodedRules.append(rule.serialize());
            encodedRules.append("~");
        }
        // The trailing '~' is removed; with an empty map nothing is written and the stored string
        // stays as it was.
        if (encodedRules.length() > 0) {
            encodedRules.deleteCharAt(encodedRules.length() - 1);
            final String rules = encodedRules.toString();
            settings.setSplList(rules);
            settings.applyChanges();
        }
    }

    private void parseRules(String encodedRules) {
        if (null != encodedRules) {
            // Splits on '~' and parses each piece, then parses the text after the last delimiter
            // separately: "A~B" yields A then B, and a string with no '~' yields one rule. A later
            // entry whose name was already seen replaces the earlier one.
            int previousDelimiterIndex = 0;
            int currentDelimiterIndex = encodedRules.indexOf("~", previousDelimiterIndex);
            while (currentDelimiterIndex != -1) {
                String encodedRule = encodedRules.substring(previousDelimiterIndex, currentDelimiterIndex);
                SmartPlaylist rule = SmartPlaylist.parse(encodedRule);
                rulesByName.put(rule.getName(), rule);
                previousDelimiterIndex = currentDelimiterIndex + 1;
                currentDelimiterIndex = encodedRules.indexOf("~", previousDelimiterIndex);
            }
            String encodedRule = encodedRules.substring(previousDelimiterIndex);
            SmartPlaylist rule = SmartPlaylist.parse(encodedRule);
            rulesByName.put(rule.getName(), rule);
        }
    }

    public final SmartPlaylist getRule(String name) {
        return (SmartPlaylist) rulesByName.get(name);
    }

    public final SmartPlaylist getRuleOrDefault(String name, int ruleId) {
        SmartPlaylist playlist = null;
        // A null name skips the name lookup; if nothing is found, the first rule with the given id
        // in name order is used, else null is returned.
        if (name != null) {
            playlist = getRule(name);
        }
        if (null == playlist) {
            SmartPlaylist[] rules = getRulesOfType(ruleId);
            if (rules.length > 0) {
                playlist = rules[0];
            }
        }
        return playlist;
    }

    public final void addRule(SmartPlaylist rule) {
        rulesByName.put(rule.getName(), rule);
        saveRules();
    }

    public final void renameRule(String oldName, String newName) {
        // A missing old name changes nothing; an existing rule already under newName is replaced.
        SmartPlaylist rule = (SmartPlaylist) rulesByName.remove(oldName);
        if (rule != null) {
            rule.setName(newName);
            rulesByName.put(newName, rule);
            saveRules();
        }
    }

    public final SmartPlaylist[] getRulesOfType(int id) {
        final ArrayList list = new ArrayList();
        // Linear scan that returns an empty array, never null, when no id matches.
        for (final Iterator i = rulesByName.values().iterator(); i.hasNext();) {
            SmartPlaylist splaylist = (SmartPlaylist) i.next();
            if (splaylist.getId() == id) {
                list.add(splaylist);
            }
        }
        final SmartPlaylist[] rules = new SmartPlaylist[list.size()];
        list.toArray(rules);
        return rules;
    }

    public final boolean hasRule(String name) {
        return rulesByName.containsKey(name);
    }

    public final void removeRule(String name) {
        rulesByName.remove(name);
        saveRules();
    }

}
