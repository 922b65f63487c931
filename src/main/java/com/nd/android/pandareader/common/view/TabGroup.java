/*
 * A FrameLayout that turns the TabItem array given to setTabs into a horizontal row of tab views,
 * with hidden separators between them and an optional thumb image that slides behind the selected
 * tab. Tabs with a title become Buttons styled from their item's layout params; tabs without one
 * become ImageButtons. Each tab view uses its index as its view id, and all tabs share one click
 * listener, which setTabClickListener attaches. setTopMargin must come before setTabs to take
 * effect, while disableTabs, setTabClickListener and the styling methods act only on views that
 * setTabs has already built.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.nd.android.pandareader_rmjdmm.R;

import java.util.HashSet;

public class TabGroup extends FrameLayout {
	/**
	 * Lazily built table from FontStyle ordinal to the case code switched on in getTabView; a slot
	 * left at 0 reaches the default branch.
	 */
	private static int[] styleIndexMap;
	private TabItem[] tabs;
	ImageView thumb;
	/**
	 * getSelectedIndex returns this; init sets it to 0.
	 */
	int selectedIndex;
	/**
	 * Shorter screen side divided by the tab count; used as the thumb width and as the fallback
	 * thumb offset.
	 */
	int tabWidth;
	/**
	 * Thumb x after the last animation, and the start point of the next one.
	 */
	int lastOffset;
	private LinearLayout tabLayout;
	/**
	 * Subtracted from the tab count in computeTabWidth.
	 */
	private int excludedCount;
	/**
	 * Holds the indices that moveThumbTo skips; null until setTabs, which replaces it with a new
	 * empty set each time.
	 */
	private HashSet disabledIndices;
	private int topMargin = 0;
	private OnClickListener clickListener;
	/**
	 * Parallel to tabs; an entry stays null where the item is null.
	 */
	View[] tabViews;
	private ImageView[] separators;
	/**
	 * Index the thumb was last moved to; -1 from the constructors so the first move, even to tab
	 * 0, animates.
	 */
	int currentPosition;
	OnTabChangeListener tabListener;
	OnPageChangeListener pageListener;

	public TabGroup(Context context) {
		super(context);
		// One listener instance is shared by every tab view.
		this.clickListener = new TabClickListener(this);
		this.currentPosition = -1;
		this.init();
	}

	public TabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.clickListener = new TabClickListener(this);
		this.currentPosition = -1;
		this.init();
	}

	public TabGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.clickListener = new TabClickListener(this);
		this.currentPosition = -1;
		this.init();
	}

	/**
	 * Only Button tabs take a colour; ImageButtons, null slots and out-of-range indices are
	 * ignored.
	 */
	private void applyTextColor(int index, ColorStateList stateList) {
		if (stateList != null && this.getTabCount() > 0) {
			if (index >= 0 && index < this.tabViews.length){
				if (this.tabViews[index] != null) {
					if (this.tabViews[index] instanceof Button) {
						((Button) this.tabViews[index]).setTextColor(stateList);
					}
				}
			}
		}
	}

	/**
	 * Puts the icon on the side named by the position, TOP when null, and clears the other three
	 * sides; an id of 0 or less leaves the button unchanged.
	 */
	private static void applyDrawable(Button v, DrawablePosition gravity,
			int idRes) {
		if (idRes > 0 && v != null) {
			DrawablePosition gp = gravity != null ? gravity
					: DrawablePosition.TOP;
			// Switches on the mapped code, not the enum: LEFT maps to 1, RIGHT to 3, BOTTOM to 4,
			// and TOP's 2 falls to the default top slot.
			switch (getGravityIndexMap()[gp.ordinal()]) {
			case 3: {
				v.setCompoundDrawablesWithIntrinsicBounds(0, 0, idRes, 0);
				break;
			}
			case 1: {
				v.setCompoundDrawablesWithIntrinsicBounds(idRes, 0, 0, 0);
				break;
			}
			case 4: {
				v.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, idRes);
				break;
			}
			default: {
				v.setCompoundDrawablesWithIntrinsicBounds(0, idRes, 0, 0);
			}
			}
		}
	}

	// Slides the thumb from its last offset to the tab at the given index.
	void moveThumbTo(int index) {
		// Selecting the current index again, or a disabled one, leaves the thumb where it is.
		if (index != this.currentPosition && !this.isTabDisabled(index)) {
			int[] location = new int[2];
			if (this.tabViews != null && index >= 0 && index < this.tabViews.length) {
				this.tabViews[index].getLocationOnScreen(location);
			}
			int offset;
			// The tab's screen x is used when known; for tab 0 or a view not laid out yet,
			// location stays 0 and the offset falls back to tabWidth * index, e.g. 180 * 2 = 360.
			if (index != 0 && location[0] != 0) {
				offset = location[0];
			} else {
				offset = this.tabWidth * index;
			}
			TranslateAnimation animation = new TranslateAnimation(
					Animation.ABSOLUTE, this.lastOffset, Animation.ABSOLUTE, offset,
					Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
			// fillAfter keeps the thumb at the end point, since the animation does not move the
			// view itself.
			animation.setFillAfter(true);
			animation.setDuration(200L);
			if (this.thumb != null) {
				this.thumb.startAnimation(animation);
			}
			// Both are stored even with no thumb, so a thumb added later by showThumb starts from
			// the right place.
			this.currentPosition = index;
			this.lastOffset = offset;
		}
	}

	// Tab views use their index as view id.
	static int toTabIndex(int viewId) {
		return viewId;
	}

	final boolean isTabDisabled(int index) {
		// Before setTabs the set is null, so every index counts as enabled.
		return this.disabledIndices != null && this.disabledIndices.contains(index);
	}
	
	private void init() {
		this.selectedIndex = 0;
		this.tabWidth = this.computeTabWidth();
	}
	
	private int computeTabWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The shorter side keeps the width the same in both orientations; e.g. 720 px and 5 tabs
		// give 144.
		int width = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
		// Four tabs are assumed before setTabs has run.
		int count = this.tabs == null ? 4 : this.tabs.length;
		count -= this.excludedCount;
		return width / count;
	}
	
	static TabLayoutParams createDefaultLayoutParams() {
		TabLayoutParams layoutParams = new TabLayoutParams();
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.weight = 1;
		
		return layoutParams;
	}
	
	/**
	 * Each try guards against a FontStyle constant missing at runtime, which throws
	 * NoSuchFieldError and leaves that slot at 0.
	 */
	private static int[] getStyleIndexMap() {
		int[] styleIndexMap = TabGroup.styleIndexMap;
		if (styleIndexMap == null) {
			styleIndexMap = new int[FontStyle.values().length];
			try {
				styleIndexMap[FontStyle.BOLD.ordinal()] = 2;
			} catch (NoSuchFieldError noSuchFieldError) {
			}
			try {
				styleIndexMap[FontStyle.BOLD_ITALIC.ordinal()] = 4;
			} catch (NoSuchFieldError noSuchFieldError) {
			}
			try {
				styleIndexMap[FontStyle.ITALIC.ordinal()] = 3;
			} catch (NoSuchFieldError noSuchFieldError) {
			}
			try {
				styleIndexMap[FontStyle.NORMAL.ordinal()] = 1;
			} catch (NoSuchFieldError noSuchFieldError) {
			}
			TabGroup.styleIndexMap = styleIndexMap;
		}
		return styleIndexMap;
	}

	private static int[] gravityIndexMap = null;

	/**
	 * Same lazy table for DrawablePosition, feeding the switch in applyDrawable.
	 */
	private static int[] getGravityIndexMap() {
		int[] gravityIndexMap = TabGroup.gravityIndexMap;
		if (gravityIndexMap == null) {
			gravityIndexMap = new int[DrawablePosition.values().length];
			try {
				gravityIndexMap[DrawablePosition.BOTTOM.ordinal()] = 4;
			} catch (NoSuchFieldError noSuchFieldError) {
			}
			try {
				gravityIndexMap[DrawablePosition.LEFT.ordinal()] = 1;
			} catch (NoSuchFieldError noSuchFieldError) {
			}
			try {
				gravityIndexMap[DrawablePosition.RIGHT.ordinal()] = 3;
			} catch (NoSuchFieldError noSuchFieldError) {
			}
			try {
				gravityIndexMap[DrawablePosition.TOP.ordinal()] = 2;
			} catch (NoSuchFieldError noSuchFieldError) {
			}
			TabGroup.gravityIndexMap = gravityIndexMap;
		}
		return gravityIndexMap;
	}

	/**
	 * Sets 19 sp on every Button tab and stores it in the item's params, which getTabView reads
	 * when it builds the view.
	 */
	public final void setTitleTextSize() {
		if (this.getTabCount() > 0) {
			for (int i = 0; i < this.tabViews.length; i++) {
				if (this.getTabCount() > 0 && i >= 0 && this.tabViews.length > i){
					if (this.tabViews[i] instanceof Button) {
						((Button) this.tabViews[i]).setTextSize(
								TypedValue.COMPLEX_UNIT_SP, 19);
						if (this.tabs[i].layoutParams != null) {
							this.tabs[i].layoutParams.textSize = 19;
						}						
					}
				}
			}
		}
	}

	/**
	 * Read only by setTabs when it adds the tab row.
	 */
	public final void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}
	
	/**
	 * Index 2 is treated as the centre tab; at least three tabs and a positive resource id are
	 * needed.
	 */
	public final void setCenterIconResource(
			DrawablePosition drawablePosition, int drawable) {
		if (this.getTabCount() > 0 && this.tabViews.length > 2 && drawable > 0) {
			if (this.tabViews[2] instanceof Button) {
				applyDrawable((Button) this.tabViews[2],
						drawablePosition, drawable);
			} else if (this.tabViews[2] instanceof ImageButton) {
				ImageButton ib = (ImageButton) this.tabViews[2];
				ib.setImageResource(drawable);
			}
		}
	}
	
	/**
	 * The shared listener is attached only when a tab listener is given, and null removes click
	 * handling. setTabs does not reattach it, so call this after setTabs.
	 */
	public final void setTabClickListener(OnTabChangeListener listener) {
		this.tabListener = listener;

		if (this.getTabCount() > 0) {
			for (View tab : this.tabViews) {
				if (tab != null) {
					tab.setOnClickListener(listener != null ? clickListener
							: null);
				}				
			}
		}
	}
	
	public final void setPageChangeListener(OnPageChangeListener listener) {
		this.pageListener = listener;
	}
	
	/**
	 * Does nothing before setTabs, because the set is still null; each later setTabs starts a new
	 * empty set.
	 */
	public final void disableTabs(int... indices) {
		if (indices != null && indices.length > 0 && this.disabledIndices != null) {
			for (int i = 0; i < indices.length; i++) {
				this.disabledIndices.add(indices[i]);
			}
		}
	}

	/**
	 * Rebuilds the whole row: drops the old one, recomputes the width, resizes the thumb, then
	 * adds one view per non-null item, each but the last followed by a separator, so four tabs
	 * give seven children.
	 */
	public final void setTabs(TabItem... tab) {
        if (this.tabLayout != null && this.indexOfChild(this.tabLayout) != -1) {
        	this.removeView(this.tabLayout);
        }
        
    	this.tabs = tab;
    	
    	this.tabWidth = this.computeTabWidth();
    	if (this.thumb != null) {
    		ViewGroup.LayoutParams thumbLayoutParams = this.thumb.getLayoutParams();
        	thumbLayoutParams.width = this.tabWidth;
        	this.thumb.requestLayout();
    	}
        
		LinearLayout layout = new LinearLayout(this.getContext());
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setOrientation(LinearLayout.HORIZONTAL);

    	FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
    		ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
    	);
    	frameLayoutParams.gravity = Gravity.CENTER_VERTICAL;
    	frameLayoutParams.topMargin = this.topMargin;
        this.addView(layout, frameLayoutParams);
        
        if (this.tabs != null && this.tabs.length > 0) {
        	this.tabViews = new View[this.tabs.length];
        	// A single tab needs no separators.
        	if (this.tabs.length > 1) {
            	this.separators = new ImageView[this.tabs.length - 1];
        	}
        	
    		// One params object is passed to every separator: wrap width, full height.
    		LinearLayout.LayoutParams linearLayoutParams = 
    			new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);

        	for (int i = 0; i < this.tabs.length; i++) {
            	if (this.tabs[i] != null) {
            		// Default params are stored on the item itself so getTabView can read
            		// textSize, fontStyle and drawablePosition from them.
            		if (this.tabs[i].layoutParams == null) {
            			this.tabs[i].layoutParams = createDefaultLayoutParams(); 
            		}
            		
                	this.tabViews[i] = getTabView(this.getContext(), i);
                	
                	layout.addView(this.tabViews[i], this.tabs[i].layoutParams);
                	
                	if (i < this.tabs.length - 1) {
                    	this.separators[i] = new ImageView(this.getContext());
                    	this.separators[i].setScaleType(ScaleType.FIT_XY);
                    	// Separators stay hidden until showSeparators.
                    	this.separators[i].setVisibility(View.GONE);

                    	layout.addView(this.separators[i], linearLayoutParams);
                	}
            	}
        	}
        }
        
        this.tabLayout = layout;

        // Disabled indices from the previous tab set are dropped.
        if (this.disabledIndices != null) {
        	this.disabledIndices.clear();
        	this.disabledIndices = null;
        }

        this.disabledIndices = new HashSet(tab.length);
	}

	// Text tabs become Buttons, icon-only tabs become ImageButtons.
	private View getTabView(Context context, int index) {
		View view;
		if (this.tabs != null && index >= 0 && index < this.tabs.length) {
			if (TextUtils.isEmpty(this.tabs[index].title)) {
				ImageButton button = new ImageButton(context, null, 0);
				view = button;
				button.setScaleType(ScaleType.CENTER);
				button.setImageResource(this.tabs[index].iconRes);
			} else {
				Button button = new Button(context, null, 0);
				view = button;
				button.setGravity(Gravity.CENTER);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.tabs[index].layoutParams.textSize);
				FontStyle fontStyle = this.tabs[index].layoutParams.fontStyle;
				if (fontStyle != null) {
					// Codes 2, 3 and 4 give bold, italic and bold-italic; NORMAL's 1 and unmapped
					// 0 give normal, and a null style keeps the default typeface.
					switch (getStyleIndexMap()[fontStyle.ordinal()]) {
					case 2: {
						button.setTypeface(null, Typeface.BOLD);
						break;
					}
					case 3: {
						button.setTypeface(null, Typeface.ITALIC);
						break;
					}
					case 4: {
						button.setTypeface(null, Typeface.BOLD_ITALIC);
						break;
					}
					default: {
						button.setTypeface(null, Typeface.NORMAL);
					}
					}
				}
				button.setText(this.tabs[index].title);
				applyDrawable(button, this.tabs[index].layoutParams.drawablePosition,
						this.tabs[index].iconRes);
			}
			// The id equals the index, which toTabIndex returns unchanged.
			view.setId(index);
		} else {
			view = null;
		}
		return view;
	}

	public final void setLastTabTitleColor() {
		// 设置最后一个自定义tab的字体颜色
		ColorStateList colorStateList = this.getResources().getColorStateList(R.color.tab_last_title_state_list);
		// Index 3 is the fourth tab; with fewer tabs nothing changes.
		applyTextColor(3, colorStateList);	
	}

	public final void setTabTextColorRes(int colorRes) {
		ColorStateList stateList = getResources().getColorStateList(colorRes);
		if (stateList != null && this.getTabCount() > 0) {
			for (int i = 0; i < this.tabViews.length; i++) {
				applyTextColor(i, stateList);
			}
		}
	}

	public final void setTabBackground() {
		if (this.getTabCount() > 0) {
			for (int i = 0; i < this.tabViews.length; i++) {
				if (this.getTabCount() > 0 && i >= 0 && this.tabViews.length > i){
					if (this.tabViews[i] != null) {
						// Every non-null tab gets the same selector background.
						this.tabViews[i].setBackgroundResource(R.drawable.title_selector);
					}
				}
			}
		}
	}

	public final void setTabHeight(int pixelSize) {
		if (this.getTabCount() > 0) {
			for (int i = 0; i < this.tabViews.length; i++) {
				if (this.getTabCount() > 0 && i >= 0 && this.tabViews.length > i){
					if (this.tabViews[i] != null) {
						// Fill-parent width with weight 1 on each tab makes the tabs split the row
						// equally at the given height.
						TabLayoutParams params = (TabLayoutParams) this.tabViews[i]
								.getLayoutParams();
						params.width = ViewGroup.LayoutParams.FILL_PARENT;
						params.height = pixelSize;
						params.weight = 1;
						this.requestLayout();
						this.invalidate();
					}					
				}
	    	}
		}
	}

	/**
	 * Creates the thumb once, one tabWidth wide and full height; later calls only reset its image.
	 */
	public final void showThumb() {
		if (this.thumb == null) {
			Context context = this.getContext();
			ImageView view = new ImageView(context);
			view.setScaleType(ScaleType.FIT_XY);

	    	FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
	    		this.tabWidth, ViewGroup.LayoutParams.FILL_PARENT
	    	);
	    	frameLayoutParams.gravity = Gravity.CENTER_VERTICAL;
	        this.addView(view, frameLayoutParams);
	        this.thumb = view;
		}
		this.thumb.setImageDrawable(this.getResources().getDrawable(R.drawable.tab_thumb_bg));
        if (this.tabLayout != null) {
    		// Raising the tab row draws the thumb underneath the tabs.
    		this.tabLayout.bringToFront();
        }
	}
	
	public final void selectTab(int position) {
    	// Goes through performClick, so it follows the same listener path as a tap.
    	this.clickTab(position);
	}
	
	public final void showSeparators() {
		if (this.separators != null && this.separators.length > 0) {
			for (ImageView separator : this.separators) {
				if (separator != null) {
					// Separators become 2 px wide when shown.
					separator.getLayoutParams().width = 2;
					separator.setImageResource(R.drawable.title_center_separator);
					separator.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	
	/**
	 * performClick runs whatever click listener the view has; an out-of-range index does nothing.
	 */
	public final void clickTab(int index) {
    	if (this.getTabCount() > 0) {
    		if (index >= 0 && this.tabViews.length > index){
    			if (this.tabViews[index] != null) {
    				this.tabViews[index].performClick();
    			}
    			
    		}	 		
    	}
	}
	
    public final int getTabCount() {
        // Counts every slot, including null ones.
        return this.tabViews != null ? this.tabViews.length : 0;
    }
    
    public final int getSelectedIndex() {
    	return this.selectedIndex;
	}
    
    @Override
    public void invalidate() {
    	super.invalidate();
    }
    
    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
    	return super.invalidateChildInParent(location, dirty);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
    		int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    }
}
