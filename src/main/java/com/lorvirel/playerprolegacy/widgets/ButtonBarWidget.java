/*
 * Horizontal tab bar that builds its buttons from the tab list in PlayerProSettings. The selected
 * button is marked by a text shadow and, when the skin asks for it, by two bottom strips drawn on
 * either side of it. selectTag rebuilds the children only when the saved tab array changes, then
 * selects the button with the matching tag. A press on a button is captured by
 * onInterceptTouchEvent, so onTouchEvent gets the rest of the gesture. A tap changes the selection
 * and reports the tag to tabSelectListener; holding still for over half a second lifts a snapshot
 * of the button into a floating window, which is dragged to reorder the tabs, and the new order is
 * saved on release.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.skin.SkinHelper;

import java.util.Arrays;

public class ButtonBarWidget extends LinearLayout {
	private View.OnClickListener clickListener;
	/**
	 * Tag order of the current children, compared with the settings in selectTag so the buttons
	 * are rebuilt only when that order differs.
	 */
	private int[] lastChildTags;
	private Context context;
	private SkinHelper viewFactory;
	private PlayerProSettings settings;
	private Drawable leftTabDrawable;
	private Drawable rightTabDrawable;
	/**
	 * Set whenever the selection or size changes; dispatchDraw recomputes the strip bounds only
	 * while this is true.
	 */
	private boolean boundsDirty;
	private boolean hasTabDrawables;
	private int itemWidth;
	private int displayWidth;
	
	private int selectedShadowColor;
	private int shadowColor;

	private WindowManager windowManager;
	private View dragChild;
	private ImageView dragView;
	/**
	 * Distance from the touched button's left edge to the finger, so the floating copy keeps the
	 * same grip point while dragged.
	 */
	private int dragOffsetX;
	private int downX;
	/**
	 * Screen position minus view-local position at the press, used to turn local x and y into
	 * window coordinates for the floating copy.
	 */
	private int rawOffsetX;
	private int rawOffsetY;
	/**
	 * Current index of the dragged button, updated after each move so the next reorder starts from
	 * where it now sits.
	 */
	private int dragIndex;
	private DragStateListener dragStateListener;
	private Bitmap dragBitmap;
	private WindowManager.LayoutParams dragParams;
	
	/**
	 * -1 means nothing is selected, which is also the state right after the buttons are rebuilt.
	 */
	int selectedIndex;
	int selectedTag;
	ScrollPositionListener tabSelectListener;
	private OnFocusChangeListener focusListener = new TabFocusListener(this);

	public ButtonBarWidget(final Context context) {
		this(context, null);
	}

	public ButtonBarWidget(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		clickListener = new TabClickListener(this);

		this.context = context;
		this.settings = PlayerProSettings.createImmediate(context);

		selectedTag = -1;
		selectedIndex = -1;
		itemWidth = -1;
		setOrientation(LinearLayout.HORIZONTAL);

    	viewFactory = new SkinHelper(context, settings);
		hasTabDrawables = viewFactory.shouldDrawStrip();
		// Both strips use the same drawable resource; they differ only in the bounds dispatchDraw
		// gives them.
		if (hasTabDrawables)	{
	        leftTabDrawable =
	            this.context.getResources().getDrawable(R.drawable.tab_bottom);

	        rightTabDrawable =
	            this.context.getResources().getDrawable(R.drawable.tab_bottom);
		}
		
		selectedShadowColor = viewFactory.getActiveShadowColor();
		shadowColor = viewFactory.getInactiveShadowColor();
		
		setFocusable(true);
		setOnFocusChangeListener(focusListener);		
	}

	/**
	 * Returns false and changes nothing for an out-of-range index, which the tap handler relies on
	 * when no button lies under the finger (-1). Otherwise it moves the shadow colour and selected
	 * state from the old button to the new one, takes the new button's tag, and marks the strip
	 * bounds as stale.
	 */
	boolean selectChild(final int index) {
		if (index < 0 || index >= getChildCount()) {
			return false;
		}
		
		View v;
		if (selectedIndex != -1) {
			v = getChildAt(selectedIndex);
			v.setSelected(false);
			((TextView)v).setShadowLayer(1.1f, 0, 1.1f, shadowColor);
		}
		selectedIndex = index;
		v = getChildAt(selectedIndex);
		v.setSelected(true);
		((TextView)v).setShadowLayer(1.1f, 0, 1.1f, selectedShadowColor);
		selectedTag = (Integer) v.getTag();
		boundsDirty = true;
		return true;
	}
	
	private int childIndexAt(final int x) {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (x >= v.getLeft() && x <= v.getRight()) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Removes the floating drag copy and tells the listener the drag ended, then recycles the
	 * snapshot bitmap. It does nothing when no drag is active.
	 */
	private void clearDragState() {
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
			windowManager = null;
			dragParams = null;

			if (dragStateListener != null) {
				dragStateListener.onScrollBarVisibilityChanged(false);
			}
		}
		
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
	}
	
	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final void selectTag(final int tag) {
		
		final int[] tags = settings.getTabs();
		// Example: 4 tabs on a 480 px display give itemWidth 120, raised to the minimum width if
		// that is larger. Every button gets the same fixed width.
		if (!Arrays.equals(lastChildTags, tags)) {
			View[] views = viewFactory.createButtonBarViews(this, tags);
			
			final int minWidth = getResources().getDimensionPixelSize(R.dimen.buttonbar_item_minwidth);
			displayWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			itemWidth = displayWidth / views.length;
			itemWidth = Math.max(minWidth, itemWidth);
			
			removeAllViews();
			// The old children are gone, so any previous selection index would point at the wrong
			// button.
			selectedIndex = -1;
			
			for (int i = 0; i < views.length; i++) {
				if (views[i] != null) {
					addView(views[i]);
					views[i].setOnFocusChangeListener(focusListener);
					views[i].setOnClickListener(clickListener);
					((TextView) views[i]).setMinWidth(itemWidth);
					((TextView) views[i]).setMaxWidth(itemWidth);
				}
			}
			lastChildTags = tags;
		}

		for (int i = 0; i < getChildCount(); i++) {
			final View v = getChildAt(i);
			if (((Integer) v.getTag()).intValue() == tag) {
				selectChild(i);
				break;
			}
		}
	}

	public final void setDragStateListener(final DragStateListener l) {
		this.dragStateListener = l;
	}

	public final void setTabSelectListener(final ScrollPositionListener tabSelectListener) {
		this.tabSelectListener = tabSelectListener;
	}

	public final int getItemWidth() {
		return itemWidth;
	}
	
	public final int getDisplayWidth() {
		return displayWidth;
	}

	@Override
	public void childDrawableStateChanged(final View child) {
		// A change in the selected button's state can change how it looks next to the strips, so
		// the whole bar is redrawn; for other buttons the default handling is enough.
		if (child == getChildAt(selectedIndex)) {
			invalidate();
		}
		super.childDrawableStateChanged(child);
	}

	@Override
	public void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);
		if (hasTabDrawables) {
			final View v = getChildAt(selectedIndex);
			if (v != null) {
				if (boundsDirty) {
					final Rect bounds = new Rect();
					bounds.left = v.getLeft();
					bounds.right = v.getRight();
	
					final int bottom = getHeight();
					// The left strip runs from the bar's left edge to the selected button and the
					// right strip from the button to the bar's right edge. Example: bar 480 wide,
					// button at 160–320, strip width 20: left spans 0–160 and right spans 320–480,
					// leaving a gap under the selected tab.
					leftTabDrawable.setBounds(Math.min(0, bounds.left - leftTabDrawable.getIntrinsicWidth()), bottom - leftTabDrawable.getIntrinsicHeight(), bounds.left, bottom);
					rightTabDrawable.setBounds(bounds.right, bottom - rightTabDrawable.getIntrinsicHeight(), Math.max(getWidth(), bounds.right + rightTabDrawable.getIntrinsicWidth()), bottom);
					boundsDirty = false;
				}
				leftTabDrawable.draw(canvas);
				rightTabDrawable.draw(canvas);
			}
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		int action = ev.getAction();
		int index = -1;
		int x, y;
		View v;
		// Only a press strictly inside a button is claimed. Returning true sends the later move
		// and up events to onTouchEvent instead of the button.
		if (action == MotionEvent.ACTION_DOWN) {
			x = (int) ev.getX();
			y = (int) ev.getY();
			for (int i = 0; i < getChildCount(); i++) {
				v = getChildAt(i);
				if (x > v.getLeft() && x < v.getRight() && y < v.getBottom() && y > v.getTop()) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				// rawX minus x is where the bar's left edge sits on screen, and rawY minus y is
				// where its top sits, so the floating copy stays level with the bar.
				rawOffsetX = (int) ev.getRawX() - x;
				rawOffsetY = (int) ev.getRawY() - y;
				dragIndex = index;
				dragChild = getChildAt(index);
				dragOffsetX = x - dragChild.getLeft();
				downX = x;
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		boundsDirty = true;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		int action = ev.getAction();
		int x;
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragView != null) {
				// End of a drag: the copy is removed, the hidden button is shown again, and the
				// children's tag order is saved. Storing it in lastChildTags keeps the next
				// selectTag from rebuilding the buttons.
				clearDragState();
				dragChild.setVisibility(View.VISIBLE);

				int childCount = getChildCount();
				int[] tags = new int[childCount];
				for (int i = 0; i < childCount; i++) {
					tags[i] = (Integer) getChildAt(i).getTag();
				}
				settings.setTabs(tags);
				lastChildTags = tags;
			} else if (action == MotionEvent.ACTION_UP) {
				x = (int) ev.getX();
				int newSelection = childIndexAt(x);
				
				if (newSelection != selectedIndex && selectChild(newSelection)) {
					int tag = (Integer) getChildAt(selectedIndex).getTag();
					if (tabSelectListener != null) {
						tabSelectListener.onScrollPositionChanged(tag);
					}
				}
			}
			
			dragChild = null;
			return true;

		case MotionEvent.ACTION_DOWN:
			return true;

		case MotionEvent.ACTION_MOVE:
			x = (int) ev.getX();
			if (dragView == null) {
				final long eventTime = ev.getEventTime() - ev.getDownTime();
				// A long press counts only after 500 ms with the finger within 20 px of where it
				// went down; a wider move before that never starts a drag.
				if (dragChild != null && eventTime > 500L && Math.abs(x - downX) < 20) {
					dragChild.setDrawingCacheEnabled(true);
					Bitmap bitmap = Bitmap.createBitmap(dragChild.getDrawingCache());					
					// Clears any leftover copy before the new one is set up. The new bitmap is not
					// yet stored in dragBitmap, so it is not recycled here.
					clearDragState();
					
					if (dragStateListener != null) {
						dragStateListener.onScrollBarVisibilityChanged(true);
					}
					dragParams = new WindowManager.LayoutParams();
					dragParams.gravity = Gravity.TOP | Gravity.LEFT;
					dragParams.x = x - dragOffsetX + rawOffsetX;
					dragParams.y = rawOffsetY;
					dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
					dragParams.format = PixelFormat.TRANSLUCENT;
					dragParams.windowAnimations = 0;
					ImageView view = new ImageView(context);
					view.setBackgroundColor(context.getResources().getColor(R.color.dragndrop_background));
					view.setImageBitmap(bitmap);
					dragBitmap = bitmap;
					
					windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					windowManager.addView(view, dragParams);
					dragView = view;
					// The real button stays in the layout, which keeps its slot, but is hidden
					// while its copy follows the finger.
					dragChild.setVisibility(View.INVISIBLE);
				}
			} else {
				dragParams.x = x - dragOffsetX + rawOffsetX;
				dragParams.y = rawOffsetY;
				windowManager.updateViewLayout(dragView, dragParams);
				
				int newIndex = childIndexAt(x);
				int oldIndex = dragIndex;
				
				// The selected index follows the shift caused by removing and reinserting the
				// dragged button. Example: moving button 1 to index 3 with button 2 selected moves
				// that button to index 1. Moving button 3 to index 1 with button 1 selected moves
				// it to index 2.
				if (newIndex != -1 && oldIndex != newIndex) {
					removeViewAt(oldIndex);
					addView(dragChild, newIndex);
					if (oldIndex == selectedIndex) {
						selectedIndex = newIndex;
						selectChild(selectedIndex);
					} else if (oldIndex < newIndex && selectedIndex > oldIndex && selectedIndex <= newIndex) {
						selectedIndex--;
						selectChild(selectedIndex);
					} else if (oldIndex > newIndex && selectedIndex >= newIndex && selectedIndex < oldIndex) {
						selectedIndex++;
						selectChild(selectedIndex);
					}
					dragIndex = newIndex;
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		// Enables or disables every button together with the bar.
		for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
			getChildAt(i).setEnabled(enabled);
		}
	}
}
