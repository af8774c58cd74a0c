/*
 * Holds a named rule-based playlist and turns it into a cursor of audio rows from the Android
 * media store, joined against a stats provider by file path. parse and serialize convert it to and
 * from one caret- and pipe-delimited string. query sends each rule's clause to a stats, media or
 * genre condition, resolves genre rules to audio id sets first, then walks the media and stats
 * cursors in chunks of 5000. It copies the matching rows into a MatrixCursor whose columns follow
 * projection. Equality and hashing use only the name, and queryAsync runs query through QueryTask.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.provider.MediaStore;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.music.MusicStatsHelper;
import com.lorvirel.playerprolegacy.music.MusicStatsUris;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class SmartPlaylist {

    private String name;
	private int id;
	private MatchType matchType;
	private PlaylistSortOrder sortOrder;
	private PlaylistSortOrder secondarySortOrder;
	/**
	 * Row cap. The copy loops stop when the kept count equals it, so a negative value never stops
	 * them. The random path takes Math.min(limit, matches).
	 */
	private int limit;
	/**
	 * Rule objects in insertion order: addRule appends, serialize writes them in this order, and
	 * getRules returns them as a new array.
	 */
	private List rules;

	/**
	 * Column order that every row copy depends on. Index 0 is the id, index 2 is the file path
	 * compared with stats paths, and indexes 5 to 7 are read as longs.
	 */
	private static final String[] projection;

	public SmartPlaylist(String name, int id, MatchType matchType,
			PlaylistSortOrder sortOrder, PlaylistSortOrder secondarySortOrder, int limit) {
		this.name = name;
		this.id = id;
		this.matchType = matchType;
		this.sortOrder = sortOrder;
		this.secondarySortOrder = secondarySortOrder;
		this.limit = limit;
		rules = new ArrayList();
	}

	/**
	 * Reads the form serialize writes. With no rules it is
	 * SPL{id^name^matchType^sortOrder^secondarySortOrder^limit}; with rules, a ^ follows limit and
	 * then the rules, split on | and passed to Rule.parse. Text before SPL{ is skipped, and input
	 * without SPL{ gives null. Example: in SPL{3^Mix^or^<sort>^<sort>^25} no caret follows 25, so
	 * limit ends at the last } and no rules are read.
	 */
	public static SmartPlaylist parse(String serialized) {
		int start = serialized.indexOf("SPL{");
		SmartPlaylist smartPlaylist;
		if (start != -1) {
			int end = serialized.indexOf("^", start);
			int id = Integer.valueOf(serialized.substring(start + 4, end));
			int pos = end + 1;
			end = serialized.indexOf("^", pos);
			String name = serialized.substring(pos, end);
			pos = end + 1;
			end = serialized.indexOf("^", pos);
			// valueOf takes the enum constant name, so the text must be exactly and or or;
			// anything else throws IllegalArgumentException.
			MatchType matchType = MatchType.valueOf(serialized.substring(pos, end));
			pos = end + 1;
			end = serialized.indexOf("^", pos);
			PlaylistSortOrder sortOrder = PlaylistSortOrder.valueOf(serialized.substring(pos, end));
			pos = end + 1;
            end = serialized.indexOf("^", pos);
            PlaylistSortOrder secondarySortOrder = PlaylistSortOrder.valueOf(serialized.substring(pos, end));
            pos = end + 1;
			end = serialized.indexOf("^", pos);
			boolean hasRules;
			// No sixth caret means the string ends after limit with no rule list, so the limit
			// text runs up to the last closing brace.
			if (end == -1) {
				end = serialized.lastIndexOf("}");
				hasRules = false;
			} else {
				hasRules = true;
			}
			int limit = Integer.valueOf(serialized.substring(pos, end));
			smartPlaylist = new SmartPlaylist(name, id, matchType, sortOrder, secondarySortOrder, limit);
			if (hasRules) {
				pos = end + 1;
				// Every rule but the last ends at a |. The last runs to the final }, which closes
				// the whole playlist, so each Rule.parse still gets its own Rule{...} braces.
				int separator = serialized.indexOf("|", pos);
				for (; separator != -1; separator = serialized.indexOf("|", pos)) {
					smartPlaylist.addRule(Rule.parse(serialized.substring(pos, separator)));
					pos = separator + 1;
				}

				smartPlaylist.addRule(Rule.parse(serialized.substring(pos, serialized.lastIndexOf("}"))));
			}
		} else {
			smartPlaylist = null;
		}
		return smartPlaylist;
	}

	/**
	 * Blocking; it runs several content-resolver queries. It returns null when a media or stats
	 * cursor cannot be opened, and otherwise a cursor the caller must close. sourcePath limits
	 * rows to files under that folder. sourceFilter keeps only rows whose artist and title keys
	 * together hold every space-separated word.
	 */
	public final Cursor query(Context context, PlayerProSettings settings, String sourcePath, String sourceFilter) {
        MusicStatsHelper.addNewTracksToStats(context, settings);
		// Folder-only conditions for media and stats. They are used where every folder row must be
		// scanned and the rules are checked per row.
		WhereBuilder folderAudioCondition = new WhereBuilder();
		WhereBuilder folderStatsCondition = new WhereBuilder();
		WhereBuilder statsCondition = new WhereBuilder();
		WhereBuilder audioCondition = new WhereBuilder();
		List metadataBuilders = new ArrayList();
		// Search filter plus folder, without rules. It is used for genre member lookups and for
		// the widened media scan under OR.
		WhereBuilder conditionSearch = new WhereBuilder();
		for (int i = 0; i < rules.size(); i++) {
			Rule rule = (Rule) rules.get(i);
            WhereBuilder whereBuilder;
            // Each rule's clause goes to the builder for the table its field lives in; an unknown
            // table throws.
            switch (rule.field.tableType) {
                case SourceTable.STATS:
                    whereBuilder = statsCondition;
                    break;
                case SourceTable.MEDIA:
                    whereBuilder = audioCondition;
                    break;
                case SourceTable.GENRE:
                    // Under OR all genre rules share one builder, giving one genre query whose
                    // members are unioned. Under AND each genre rule gets its own builder, so its
                    // member ids can be intersected with the others.
                    if (matchType == MatchType.or) {
                        if (metadataBuilders.size() == 0) {
                            whereBuilder = new WhereBuilder();
                            metadataBuilders.add(whereBuilder);
                        } else {
                            whereBuilder = (WhereBuilder) metadataBuilders.get(0);
                        }
                    } else {
                        whereBuilder = new WhereBuilder();
                        metadataBuilders.add(whereBuilder);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Invalid table");
            }
            whereBuilder.append(matchType, rule.operator.toClause(rule.field, rule.value));
		}

		if (sourceFilter != null) {
            StringBuilder filterBuilder;
            String[] args;
			String[] words = sourceFilter.split(" ");
			args = new String[words.length];
			for (int i = 0; i < words.length; i++) {
				// Backslash is escaped first so the escapes added next for % and _ are not
				// doubled; ESCAPE '\' then makes all three literal. The surrounding % lets the key
				// match anywhere.
				args[i] = "%" + MediaStore.Audio.keyFor(words[i]).replace("\\", "\\\\")
						.replace("%", "\\%").replace("_", "\\_") + "%";
			}
			filterBuilder = new StringBuilder();
            for (int i = 0; i < words.length; i++) {
                if (i != 0) {
                    filterBuilder.append(" AND ");
                }
                // Concatenating artist_key and title_key lets one word match in either field, and
                // the words are ANDed. Example: "foo bar" gives two such LIKE terms, two ?
                // placeholders and two args.
                filterBuilder.append("artist_key||");
                filterBuilder.append("title_key LIKE ? ESCAPE \'\\\'");
            }
            // The filter narrows both the rule media queries and the genre member queries.
            audioCondition.append(MatchType.and, new WhereClause(filterBuilder.toString(), args));
			conditionSearch.append(MatchType.and, new WhereClause(filterBuilder.toString(), args));
		}

		// Built before the folder step, these show below whether any stats rule, or any audio rule
		// or search filter, exists. A null clause is read as "no condition".
		WhereClause statsWhere = statsCondition.build();
		WhereClause audioWhere = audioCondition.build();
		List metadataClauses = new ArrayList();
		for (int i = 0; i < metadataBuilders.size(); i++) {
			metadataClauses.add(((WhereBuilder) metadataBuilders.get(i)).build());
		}

		if (sourcePath != null) {
			// Prefix sourcePath + "/" keeps only files inside the folder. Example: /music/a
			// matches /music/a/x.mp3 but not /music/ab/x.mp3.
			statsCondition.append(MatchType.and, StringOperator.startswith.toClause(
					SmartPlaylistField.data_stats, sourcePath + "/"));
			audioCondition.append(MatchType.and, StringOperator.startswith.toClause(
					SmartPlaylistField.data_store, sourcePath + "/"));
			conditionSearch.append(MatchType.and, StringOperator.startswith.toClause(
					SmartPlaylistField.data_store, sourcePath + "/"));
            folderAudioCondition.append(MatchType.and, StringOperator.startswith.toClause(
                    SmartPlaylistField.data_store, sourcePath + "/"));
            folderStatsCondition.append(MatchType.and, StringOperator.startswith.toClause(
                    SmartPlaylistField.data_stats, sourcePath + "/"));
		}

        // Built after the folder step, these clauses carry the folder limit too and are the ones
        // actually sent to the providers.
        WhereClause genericAudioWhere = folderAudioCondition.build();
        WhereClause genericStatsWhere = folderStatsCondition.build();

        WhereClause statsWhereClause = statsCondition.build();
        WhereClause audioWhereClause = audioCondition.build();
        WhereClause searchWhereClause = conditionSearch.build();

        // A sort on a stats column goes to the stats query and a media sort goes to the media
        // query. Whether the stats side decides order picks the branch below.
        String orderByField = null;
		if (sortOrder.tableType == SourceTable.STATS) {
			orderByField = sortOrder.orderBy;
		}
        String audioOrderByField = null;
		if (sortOrder.tableType == SourceTable.MEDIA) {
			audioOrderByField = sortOrder.orderBy;
		}
		boolean random = sortOrder == PlaylistSortOrder.random;
		boolean and = matchType == MatchType.and;
		// Audio ids from genre rules and, where needed, from audio rules.
		Set results = new HashSet();
		// Stays false until the first id set is stored, so under AND that set is copied in rather
		// than intersected with the empty set.
		boolean dataAdded = false;
		if (metadataClauses.size() != 0) {
			for (int i = 0; i < metadataClauses.size(); i++) {
				WhereClause clause = (WhereClause) metadataClauses.get(i);
				if (clause.clause != null) {
					// Finds the genres matching this clause, then gathers the audio ids of their
					// members within the folder and search filter.
					Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[]{"_id"}, clause.clause, clause.args, null);
					if (cursor != null) {
						List entities = new ArrayList();
						while (cursor.moveToNext()) {
							long genreId = cursor.getLong(0);
							Cursor cursor1;
							try {
								cursor1 = context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), new String[]{"audio_id"}, searchWhereClause.clause, searchWhereClause.args, null);
							} catch (SQLException ign) {
								// Retry with the "_id" column when "audio_id" cannot be queried
								cursor1 = context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
										new String[] {"_id"},
										searchWhereClause.clause, searchWhereClause.args, null);
							}
							if (cursor1 != null) {
								while (cursor1.moveToNext()) {
									entities.add(Long.valueOf(cursor1.getLong(0)));
								}
								cursor1.close();
							}
						}
						cursor.close();
						// Under OR every set is unioned; under AND the first set seeds results and
						// later ones intersect. Example: AND with genre sets {1,2,3} then {2,3,4}
						// leaves {2,3}.
						if ((matchType == MatchType.or) || (dataAdded == false)) {
							results.addAll(entities);
							dataAdded = true;
						} else {
							results.retainAll(entities);
						}
					}
				}
			}
			// No genre match ends the query with an empty cursor under AND. Under OR it does so
			// only when no audio or stats rule could still add rows.
			if (results.size() == 0 && (and || (audioWhere.clause == null && statsWhere.clause == null))) {
                return new MatrixCursor(projection);
            }
            // Audio-rule ids join results here (intersected under AND, unioned under OR), so later
            // stages only need to check results.
            if (audioWhere.clause != null) {
				Cursor audioCursorCopy = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, audioWhereClause.clause, audioWhereClause.args, null);
				if (audioCursorCopy != null) {
					List data = new ArrayList();
					while (audioCursorCopy.moveToNext()) {
						data.add(Long.valueOf(audioCursorCopy.getLong(0)));
					}
					if ((matchType == MatchType.or) || (dataAdded == false)) {
						results.addAll(data);
						dataAdded = true;
					} else {
                        results.retainAll(data);
                    }
					audioCursorCopy.close();
				}
			}
        }

        Cursor resultCursor;
		// This branch runs unless the playlist sorts by a stats column or randomly, so any order
		// comes from the media side.
		if (orderByField == null && random == false) {
			if (statsWhere.clause == null) {
				// Genre results cannot go into SQL, so all folder rows are read in media sort
				// order and kept only if their id is in results.
				if (metadataClauses.size() != 0) {
					Cursor audioCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							projection, genericAudioWhere.clause, genericAudioWhere.args, audioOrderByField);
					if (audioCursor != null) {
						MatrixCursor cursor1 = new MatrixCursor(audioCursor.getColumnNames());
						int count = 0;
						while (audioCursor.moveToNext()) {
							Long audioId = audioCursor.getLong(0);

							if (results.contains(audioId)) {
								Object[] values = new Object[] { audioId,
										audioCursor.getString(1), audioCursor.getString(2),
										audioCursor.getString(3), audioCursor.getString(4),
										Long.valueOf(audioCursor.getLong(5)), Long.valueOf(audioCursor.getLong(6)),
										Long.valueOf(audioCursor.getLong(7)) };
								cursor1.addRow(values);
								count++;
							}
							// The check runs before any match too, so a limit of 0 returns no
							// rows.
							if (count == limit) {
							  break;
							}
						}
						audioCursor.close();
						return cursor1;
					}
					resultCursor = null;
				} else {
					// Rules, filter and folder all fit in one media query. The provider sorts it,
					// and the row cap is passed as a limit query parameter on the URI.
					resultCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon()
											.appendQueryParameter("limit",
													String.valueOf(limit)).build(),
									projection, audioWhereClause.clause,
									audioWhereClause.args, audioOrderByField);
				}
			} else {
				// Under OR the audio-rule ids must be collected now, because the media query below
				// is widened to the search clause and can no longer apply those rules.
				if (!and && !dataAdded && audioWhere.clause != null) {
					addAudioIds(context, audioWhereClause, results);
					dataAdded = true;
				}
				// Under OR the audio cursor must hold every candidate, so only the folder
				// restriction and the search filter are kept.
				if (!and) {
	                audioWhereClause = searchWhereClause;
	            }
				Cursor audioCursor2 = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, audioWhereClause.clause, audioWhereClause.args, audioOrderByField);
				// Returns only the paths matching the stats rules and folder; rows are joined on
				// the media _data column.
				Cursor statsCursor = context.getContentResolver().query(MusicStatsUris.EXTERNAL_URI,
						new String[] { "data" }, statsWhereClause.clause, statsWhereClause.args, null);
				if (statsCursor != null && audioCursor2 != null) {
					MatrixCursor matrixCursor = new MatrixCursor(projection);
					// Stats paths are matched in chunks of 5000
					int chunks = statsCursor.getCount() / 5000 + 1;
					TreeSet<Integer> audioPositionsToKeep = new TreeSet<Integer>();
					HashSet statsPaths = new HashSet();
					int count = 0;

					for (int chunk = 0; chunk < chunks; chunk++) {
						statsPaths.clear();
						// moveToNext continues from where the previous chunk stopped, so each
						// stats path is loaded into exactly one chunk.
						for (int i = 0; i < 5000 && statsCursor.moveToNext(); i++) {
							statsPaths.add(statsCursor.getString(0));
						}
						// Rewound for every chunk, because each media row must be checked against
						// each chunk's paths.
						audioCursor2.moveToPosition(-1);
						while (audioCursor2.moveToNext()) {
							Long audioId = audioCursor2.getLong(0);
							String audioData = audioCursor2.getString(2);
							// Under AND a row is kept when its path is in this chunk and, if ids
							// were collected, its id is in results. Under OR it is kept when its
							// path is in this chunk or its id is in results.
							if ((and || !results.contains(audioId) && !statsPaths.contains(audioData))
									&& (!and || dataAdded && !results.contains(audioId) || !statsPaths.contains(audioData))) {
								continue;
							}
							// With several chunks a row can match in a later chunk than the rows
							// after it. Positions are therefore collected first; the TreeSet drops
							// repeats and restores media sort order.
							if (chunks != 1) {
								audioPositionsToKeep.add(audioCursor2.getPosition());
								continue;
							}
							Object[] values = new Object[] { audioId,
									audioCursor2.getString(1), audioData, audioCursor2.getString(3),
									audioCursor2.getString(4), Long.valueOf(audioCursor2.getLong(5)),
									Long.valueOf(audioCursor2.getLong(6)), Long.valueOf(audioCursor2.getLong(7)) };
							matrixCursor.addRow(values);
							count++;
							if (count == limit) {
							  break;
							}
						}
					}
					if (chunks > 1) {
						Iterator<Integer> positions = audioPositionsToKeep.iterator();
						while (positions.hasNext()) {
							Integer position = (Integer) positions.next();
							audioCursor2.moveToPosition(position);
							Object[] values = new Object[] { Long.valueOf(audioCursor2.getLong(0)),
									audioCursor2.getString(1), audioCursor2.getString(2),
									audioCursor2.getString(3), audioCursor2.getString(4),
									Long.valueOf(audioCursor2.getLong(5)), Long.valueOf(audioCursor2.getLong(6)),
									Long.valueOf(audioCursor2.getLong(7)) };
							matrixCursor.addRow(values);
							count++;
							if (count == limit) {
							  break;
							}
						}
					}
					resultCursor = matrixCursor;
				} else {
					resultCursor = null;
				}
				// Both source cursors are closed here; the MatrixCursor already holds copies of
				// the row values.
				if (statsCursor != null) {
					statsCursor.close();
				}
				if (audioCursor2 != null) {
					audioCursor2.close();
				}
			}
		} else {
	        // With no genre rules the audio conditions can go straight into the media query, except
	        // under OR with stats rules, where audio-rule ids are collected and checked per row;
	        // otherwise only the folder limit applies and genre ids are checked per row.
	        if (metadataClauses.size() == 0) {
				if (!and && statsWhere.clause != null && audioWhere.clause != null) {
					addAudioIds(context, audioWhereClause, results);
					audioWhereClause = searchWhereClause;
				}
				// Without genre rules the media query carries the audio clause, possibly widened;
				// with genre rules it keeps only the folder limit.
				genericAudioWhere = audioWhereClause;
			}
	        // Left unsorted: output order comes from the stats cursor, which is walked in
	        // orderByField order.
	        Cursor mediaCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					projection, genericAudioWhere.clause, genericAudioWhere.args, null);
	        Set resultsTemp = new HashSet();

			// Under OR the paths matching the stats rules are set aside in resultsTemp, because
			// the main stats query below is widened.
			if (statsWhere.clause != null && and == false) {
				Cursor statsDataCursor = context.getContentResolver().query(
						MusicStatsUris.EXTERNAL_URI, new String[] { "data" }, statsWhereClause.clause,
						statsWhereClause.args, orderByField);
				if (statsDataCursor != null) {
					while (statsDataCursor.moveToNext()) {
						resultsTemp.add(statsDataCursor.getString(0));
					}
					statsDataCursor.close();
				}
			}
			// Under OR the stats cursor lists every folder row in the requested order, so rows
			// matching only a genre or audio rule still get a place in it.
			if (and == false) {
				statsWhereClause = genericStatsWhere;
			}
			Cursor statsCursor = context.getContentResolver().query(MusicStatsUris.EXTERNAL_URI,
					new String[] { "data" }, statsWhereClause.clause, statsWhereClause.args,
					orderByField);
			if (statsCursor != null && mediaCursor != null) {
				MatrixCursor matrixCursor1 = new MatrixCursor(projection);
				// Media paths are indexed in chunks of 5000
				int chunks = mediaCursor.getCount() / 5000 + 1;
				Map playlistEntities;
				// Random keeps matches in a HashMap and shuffles them later. Otherwise a TreeMap
				// keyed by stats position preserves the stats sort order across chunks.
				if (random) {
					playlistEntities = new HashMap();
				} else {
		            playlistEntities = new TreeMap();
		        }
				HashMap cursorPositions = new HashMap();
				int count = 0;
				for (int chunk = 0; chunk < chunks; chunk++) {
					cursorPositions.clear();
					mediaCursor.moveToPosition(chunk * 5000 - 1);
					for (int inChunk = 0; mediaCursor.moveToNext() && inChunk < 5000; inChunk++) {
						// Maps each media file path to its cursor position so a stats path finds
						// its row by lookup; a repeated path keeps the last position.
						cursorPositions.put(mediaCursor.getString(2), mediaCursor.getPosition());
					}
					// The full stats list is rescanned for each chunk, so each stats row is tried
					// against each media chunk.
					statsCursor.moveToPosition(-1);
					while (statsCursor.moveToNext()) {
						String statsString = statsCursor.getString(0);
		                Integer position = (Integer) cursorPositions.get(statsString);
						if (position == null) {
							continue;
						}
						mediaCursor.moveToPosition(position);
						Long mediaCursorLong = mediaCursor.getLong(0);
						// Under OR a row needs a matching stats path, a genre or audio id, or a pure
						// audio rule with no genre or stats rules; under AND, when genre rules exist,
						// its id must be in results.
						if ((and || !resultsTemp.contains(statsString) && !results.contains(mediaCursorLong)
								&& (metadataClauses.size() != 0 || audioWhere.clause == null || statsWhere.clause != null))
								&& (!and || metadataClauses.size() != 0 && !results.contains(mediaCursorLong))) {
							continue;
						}
						// Rows are copied straight away only with one chunk and a fixed order.
						// Otherwise the stats position and media position are stored so the order
						// can be rebuilt or shuffled.
						if (chunks != 1 || random) {
							playlistEntities.put(statsCursor.getPosition(), position);
							continue;
						}
						Object[] values = new Object[] { mediaCursorLong,
								mediaCursor.getString(1), statsString, mediaCursor.getString(3),
								mediaCursor.getString(4), Long.valueOf(mediaCursor.getLong(5)),
								Long.valueOf(mediaCursor.getLong(6)), Long.valueOf(mediaCursor.getLong(7)) };
						matrixCursor1.addRow(values);
						count++;
						if (count == limit) {
						  break;
						}
					}
				}
				if (chunks > 1 || random) {
					if (!random) {
						// TreeMap values come back in ascending stats position, which is
						// orderByField order.
						Iterator positions = playlistEntities.values().iterator();
						while (positions.hasNext()) {
							Integer position = (Integer) positions.next();
							mediaCursor.moveToPosition(position);
							Object[] values = new Object[] { Long.valueOf(mediaCursor.getLong(0)),
									mediaCursor.getString(1), mediaCursor.getString(2),
									mediaCursor.getString(3), mediaCursor.getString(4),
									Long.valueOf(mediaCursor.getLong(5)), Long.valueOf(mediaCursor.getLong(6)), Long.valueOf(mediaCursor.getLong(7)) };
							matrixCursor1.addRow(values);
							count++;
							if (count == limit) {
							  break;
							}
						}
					} else {
						ArrayList keys = new ArrayList(playlistEntities.size());
						Iterator it = playlistEntities.keySet().iterator();
						while (it.hasNext()) {
							keys.add(it.next());
						}
						// Takes the first min(limit, matches) shuffled entries. Example: 40
						// matches with limit 25 give 25 random rows.
						Collections.shuffle(keys);
						int len = Math.min(limit, keys.size());
						for (int i = 0; i < len; i++) {
							mediaCursor.moveToPosition((Integer) playlistEntities.get(keys.get(i)));
							Object[] values = new Object[] { Long.valueOf(mediaCursor.getLong(0)),
									mediaCursor.getString(1), mediaCursor.getString(2),
									mediaCursor.getString(3), mediaCursor.getString(4),
									Long.valueOf(mediaCursor.getLong(5)), Long.valueOf(mediaCursor.getLong(6)), Long.valueOf(mediaCursor.getLong(7)) };
							matrixCursor1.addRow(values);
						}
					}
				}
				resultCursor = matrixCursor1;
			} else {
				resultCursor = null;
			}
			if (statsCursor != null) {
				statsCursor.close();
			}
			if (mediaCursor != null) {
				mediaCursor.close();
			}
		}
		return resultCursor;
	}

	/**
	 * Returns this so calls can be chained. Nothing is deduplicated, so a repeated rule is added
	 * again.
	 */
	public final SmartPlaylist addRule(Rule rule) {
		rules.add(rule);
		return this;
	}

    public final String getName()
	{
		return name;
	}

    public final void queryAsync(Context context, PlayerProSettings settings, String sourcePath, String sourceFilter,
                                 ResultCallback callback) {
        // Returns at once. The cursor, possibly null, reaches callback on the main thread, and
        // callback must close it.
        new QueryTask(this, context, settings, sourcePath, sourceFilter, callback).execute(new Void[0]);
    }

	public final void setName(String name)
	{
		this.name = name;
	}

    public final int getLimit()
	{
		return limit;
	}

    public final PlaylistSortOrder getSortOrder()
	{
		return sortOrder;
	}

	public final MatchType getMatchType()
	{
		return matchType;
	}

	public final Rule[] getRules()
	{
		// A fresh array on each call, so changing it does not alter the playlist's rule list.
		Rule ruleArray[] = new Rule[rules.size()];
		rules.toArray(ruleArray);
		return ruleArray;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
        // Equality and hashCode use the name only, so playlists with different ids but the same
        // name are equal. A null name throws NullPointerException.
        return obj instanceof SmartPlaylist && ((SmartPlaylist) obj).name.equals(name);
    }

	public final int getId()
	{
		return id;
	}

    /**
     * Writes each rule as Rule{field^<digit><operator>^value}, where the digit is 0, 1 or 2 for
     * string, relational or date operators, and joins rules with |. With no rules the trailing ^
     * after limit is removed before }, giving the form parse reads as rule-less; with rules the
     * trailing | is removed instead.
     */
    public final String serialize()
	{
		StringBuilder stringbuilder = new StringBuilder();
		stringbuilder.append("SPL{");
		stringbuilder.append(id);
        stringbuilder.append("^");
		stringbuilder.append(name);
        stringbuilder.append("^");
		// Enum values are written through toString and read back by parse with valueOf, so the two
		// must agree.
		stringbuilder.append(matchType);
        stringbuilder.append("^");
		stringbuilder.append(sortOrder);
        stringbuilder.append("^");
        stringbuilder.append(secondarySortOrder);
        stringbuilder.append("^");
        stringbuilder.append(limit);
        stringbuilder.append("^");
		for (int i = 0; i < rules.size(); i++)
		{
			Rule rule = (Rule)rules.get(i);
			StringBuilder ruleBuilder = new StringBuilder();
			ruleBuilder.append("Rule{");
			ruleBuilder.append(rule.field.toString());
            ruleBuilder.append("^");
			String operatorType;
			if (rule.operator instanceof StringOperator)
			{
				operatorType = "0";
			} else
			if (rule.operator instanceof RelationalOperator)
			{
				operatorType = "1";
			} else
			if (rule.operator instanceof DateOperator)
			{
				operatorType = "2";
			} else
			{
				// An operator of any other type cannot be encoded and throws
				// IllegalStateException.
				throw new IllegalStateException("Unknown operator");
			}
			ruleBuilder.append(operatorType);
			ruleBuilder.append(rule.operator.toString());
			ruleBuilder.append("^");
			ruleBuilder.append(rule.value);
			ruleBuilder.append("}");
			stringbuilder.append(ruleBuilder.toString());
			stringbuilder.append("|");
		}

		stringbuilder.deleteCharAt(stringbuilder.length() - 1);
		stringbuilder.append("}");
		return stringbuilder.toString();
	}

	@Override
	public final int hashCode()
	{
		return name.hashCode();
	}

	static 
	{
		projection = (new String[] { "_id", "title", "_data", "album", "artist", "artist_id", "duration", "album_id" });
	}

	/** Adds the ids of the audio rows that match where to ids. */
	private static void addAudioIds(Context context, WhereClause where, Set ids) {
		Cursor idCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_id" }, where.clause, where.args, null);
		// A null cursor from the provider leaves ids unchanged.
		if (idCursor != null) {
			while (idCursor.moveToNext()) {
				ids.add(idCursor.getLong(0));
			}
			idCursor.close();
		}
	}
}
