/*
 * Robolectric tests of SkinHelper laying out screens in a plain activity and reporting the view
 * ids that screen code looks up. assertViews checks that each reported id is set and that a view
 * with that id exists under the given root. The first test covers the built-in skin's list, grid
 * and expandable screens with their row layouts. Another test builds the tab bar from the stored
 * tabs and saves a drag reorder back to the settings. The last covers a skin package whose
 * resources cannot load, which falls back to the built-in player layout.
 */
package com.lorvirel.playerprolegacy.skin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.PlayerConstants;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.widgets.ButtonBarWidget;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SkinHelperTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own activity; the tab test
	 * builds another after setting touch mode.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static void assertViews(View root, int... ids) {
		for (int id : ids) {
			// An id of 0, the value of an id that was never set, fails before any lookup.
			assertNotEquals(0, id);
			assertNotNull(root.findViewById(id));
		}
	}

	@Test
	public void builtInSkinSetsUpTheBrowserScreensWithTheirViews() {
		SkinHelper skin = new SkinHelper(activity, PlayerProSettings.createImmediate(activity));

		// A flat list, as the artist and genre lists set it up
		NowPlayingViewIds bar = skin.setupMediaPicker(activity, PlayerConstants.MEDIA_PICKER_LIST);
		View content = activity.findViewById(android.R.id.content);
		// The now-playing bar's ids are looked up under the activity's content view.
		assertViews(content, bar.nowPlayingId, bar.thumbArtId, bar.titleId, bar.artistId, bar.goToPlayerId);
		ViewGroup list = activity.findViewById(android.R.id.list);
		// The list call builds a flat list, not an expandable one.
		assertFalse(list instanceof ExpandableListView);
		ExpandableListItemViewIds row = skin.getListItemViews();
		// A row from createTrackListItem must hold every id that getListItemViews reports for flat
		// rows.
		assertViews(skin.createTrackListItem(list), row.firstLineId, row.secondLineId, row.playIndicatorId,
				row.iconId, row.durationId);

		// The artist grid
		assertNotNull(skin.setupMediaPicker(activity, PlayerConstants.MEDIA_PICKER_GRID));
		// Each setupMediaPicker call replaces the layout, so the grid is found only after the grid
		// call.
		GridView grid = activity.findViewById(R.id.grid);
		ListItemViewIds cell = skin.getGridItemViews();
		assertViews(skin.createGridItem(grid), cell.firstLineId, cell.playIndicatorId, cell.iconId);

		// The genre screens with albums or artists as children
		assertNotNull(skin.setupMediaPicker(activity, PlayerConstants.MEDIA_PICKER_EXPANDABLE_LIST));
		// After the expandable call, the same android list id holds an ExpandableListView.
		ExpandableListView expandable = activity.findViewById(android.R.id.list);
		ExpandableListItemViewIds rows = skin.getListItemViews();
		assertViews(skin.createTrackListGroup(expandable), rows.firstLineId, rows.secondLineId, rows.iconId,
				rows.indicatorExpandableId, rows.playIndicatorId);
		// Children use iconChildId and durationId where groups use iconId and
		// indicatorExpandableId.
		assertViews(skin.createTrackListChild(expandable), rows.firstLineId, rows.secondLineId, rows.iconChildId,
				rows.durationId, rows.playIndicatorId);
	}

	@Test
	public void tabBarShowsTheTabsOfTheSettingsAndSavesAReordering() {
		// Tabs are dragged by touch: in touch mode a tab that shows again takes no focus.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int[] tabs = {R.id.albumtab, R.id.artisttab, R.id.genretab, R.id.songtab};
		// The tabs are stored before the skin is set up, so the bar is built from these four.
		PlayerProSettings.createImmediate(activity).setTabs(tabs);
		new SkinHelper(activity, PlayerProSettings.createImmediate(activity))
				.setupMediaPicker(activity, PlayerConstants.MEDIA_PICKER_LIST);
		ButtonBarWidget bar = activity.findViewById(R.id.buttonbar);
		bar.selectTag(R.id.genretab);
		// The idle runs the posted selection work before the bar is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(4, bar.getChildCount());
		assertEquals(activity.getString(R.string.albums_menu), ((TextView) bar.getChildAt(0)).getText().toString());
		assertEquals(activity.getString(R.string.tracks_menu), ((TextView) bar.getChildAt(3)).getText().toString());
		// Index 2 is the genre tab in the order album, artist, genre, song.
		assertEquals(2, bar.getSelectedIndex());
		assertTrue(bar.getChildAt(2).isSelected());

		// Hold the first tab, then drag it onto the third.
		View first = bar.getChildAt(0);
		View third = bar.getChildAt(2);
		long down = SystemClock.uptimeMillis();
		float y = first.getHeight() / 2f;
		float x = first.getLeft() + first.getWidth() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// A 2-pixel move 600 ms after the press keeps the finger on the first tab for the hold
		// before it travels.
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_MOVE, x + 2, y, 0));
		float target = third.getLeft() + third.getWidth() / 2f;
		// The drag ends on the centre of the third tab's bounds, measured before anything moved.
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_MOVE, target, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_UP, target, y, 0));

		// Album moves into third place and artist and genre shift left, and this order is written
		// to the settings.
		assertArrayEquals(new int[] {R.id.artisttab, R.id.genretab, R.id.albumtab, R.id.songtab},
				PlayerProSettings.createImmediate(activity).getTabs());
		// The selection stays on the genre tab, which moved one place left.
		assertEquals(1, bar.getSelectedIndex());
	}

	@Test
	public void skinPackWhoseResourcesCannotBeLoadedFallsBackToTheBuiltInSkin() {
		PackageInfo pack = new PackageInfo();
		pack.packageName = "com.lorvirel.playerpro.skins.test";
		// The package is installed with no resources registered for it, so loading its skin fails.
		shadowOf(activity.getPackageManager()).installPackage(pack);
		PlayerProSettings settings = PlayerProSettings.createImmediate(activity);
		settings.setPrefSkin(pack.packageName);

		MediaPlayerViewIds ids = new SkinHelper(activity, settings).setupAudioPlayer(activity);

		// The failure shows this toast, and the player screen still gets every view id from the
		// built-in skin.
		assertEquals(activity.getString(R.string.third_party_skin_corrupted), ShadowToast.getTextOfLatestToast());
		assertViews(activity.findViewById(android.R.id.content), ids.currentTimeId, ids.totalTimeId, ids.seekBarId,
				ids.albumArtId, ids.nowPlayingArtistId, ids.nowPlayingAlbumId, ids.nowPlayingTitleId, ids.trackNumId,
				ids.controlPrevId, ids.controlPauseId, ids.controlNextId, ids.nowPlayingPlaylistId,
				ids.controlShuffleId, ids.controlRepeatId, ids.nowPlayingExitId, ids.volumeRatingsFlipperId,
				ids.ratingBarId, ids.controlVolId, ids.volumeBarId, ids.controlEqId);
	}
}
