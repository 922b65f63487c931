/*
 * Supplies the rows of SettingTheme's color scheme list. getView either inflates a new row or
 * reuses one and its holder. It then picks the name and thumbnail for the position. The custom
 * entry comes from the saved custom scheme or from the day or night default colors. Other rows
 * come from the day or night scheme and thumbnail arrays, chosen by isDayMode. Finally it marks
 * the row whose name matches the current scheme for that mode. The row count comes from
 * theme.isColor, and thumbnail clicks go to listeners held by SettingTheme.
 */
package com.nd.android.pandareader.setting;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

final class SettingThemeAdapter extends BaseAdapter {
	final SettingTheme theme;

	SettingThemeAdapter(SettingTheme settingtheme) {
		theme = settingtheme;
	}

	/**
	 * An isColor of 1 gives two rows; any other value gives that many rows, so 0 gives none and 3
	 * gives three.
	 */
	@Override
	public final int getCount() {
		if (theme.isColor == 1)
			return 1 + theme.isColor;
		else
			return theme.isColor;
	}

	/**
	 * Positions are used as both items and ids; the real data lives in the arrays of theme.
	 */
	@Override
	public final Object getItem(int i) {
		return i;
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
		ReadingSettings readingsettings = null;

		if (view == null)
			view = View.inflate(theme, R.layout.layout_scheme_item, null);
		SchemeItemHolder holder = (SchemeItemHolder)view.getTag();
		// The click listeners and the hidden time view are set only once, when a row gets its
		// first holder; reused rows keep them.
		if (holder == null)
		{
			holder = new SchemeItemHolder(this, 
					(ImageView) view.findViewById(R.id.magazinemanagerimage), 
					(TextView) view.findViewById(R.id.magazine_name), 
					(TextView) view.findViewById(R.id.subscribe_time), 
			view.findViewById(R.id.scheme_selected));
			
	        holder.thumb.setOnClickListener(theme.thumbClickListener);
	        holder.thumb.setOnLongClickListener(theme.thumbLongClickListener);
	        // Gone, so the creation time stays hidden even though its text is set below.
	        holder.time.setVisibility(View.GONE);
	        view.setTag(holder);
		}
	
		String currentName;
		String schemeName;
        boolean isCustom;
        Drawable drawable;
        
        if (theme.isDayMode)
        	currentName = theme.settingContent.getDaySchemeName();
        else
        	currentName = theme.settingContent.getNightSchemeName();
        // SettingTheme.isCustomPosition decides which position is the custom entry; that row
        // always has a thumbnail, even when no custom scheme is saved.
        if (SettingTheme.isCustomPosition(theme, i))
        {
        	schemeName = theme.getString(R.string.custom_color);
        	// A saved custom scheme is drawn from its own settings. Without one, the day defaults
        	// are used when night mode is disabled and the night defaults otherwise, taking
        	// colors[0] and colors[1].
        	readingsettings = SettingSchemeLoader.loadSchemeByName(AppUtils.getCustomSchemeName());
            if (readingsettings != null)
            {
                drawable = DrawableUtil.fromScheme(readingsettings);
                isCustom = true;
            } else
            if (!theme.settingContent.isNightModeEnabled())
            {
                int colors[] = SettingManager.getDayDefaultColors();
                drawable = DrawableUtil.fromColors(colors[0], colors[1], null);
                isCustom = true;
            } else
            {
                int colors[] = SettingManager.getNightDefaultColors();
                drawable = DrawableUtil.fromColors(colors[0], colors[1], null);
                isCustom = true;
            }
        }
        else
        {
            ReadingSettings schemes[];
            if(theme.isDayMode)
            	schemes = theme.daySchemes;
            else
            	schemes = theme.nightSchemes;
            Drawable thumbs[];
            if(theme.isDayMode)
            	thumbs = theme.dayThumbs;
            else
            	thumbs = theme.nightThumbs;
            // A position past the end of the scheme array, or a null or empty array, produces no
            // scheme.
            if (schemes != null && schemes.length > 0 && i < schemes.length)
            {
                readingsettings = schemes[i];
                if (readingsettings != null)
                {
                	schemeName = readingsettings.getPath();
                    // Type 1 schemes show their thumbnail image, falling back to default_cover
                    // when it is missing or DrawableUtil marks it invalid. Any other type shows a
                    // solid ColorDrawable of getNumber().
                    if (readingsettings.getType() == 1)
                    {
                        if (thumbs == null || thumbs.length <= 0 || i >= thumbs.length)
                        { 
                        	drawable = null;
                        }
                        else
                        {
                        	drawable = thumbs[i];
                        }
                        if (drawable == null || DrawableUtil.isInvalid(drawable))
                            drawable = theme.getResources().getDrawable(R.drawable.default_cover);
                        isCustom = false;
                    } else
                    {
                        isCustom = false;
                        drawable = new ColorDrawable(readingsettings.getNumber());
                    }
                } else
                {
                	schemeName = null;
                	isCustom = false;
                    drawable = null;
                }
            } else
            {
            	schemeName = null;
            	isCustom = false;
                drawable = null;
            }
        }

        // Rows without a scheme and not the custom entry are left as they are
        if (readingsettings != null || isCustom)
        {
            // The thumbnail and the selection marker are tagged with the position, so that their
            // listeners can tell which row was used.
            holder.thumb.setTag(Integer.valueOf(i));
            holder.thumb.setBackgroundDrawable(drawable);
            holder.name.setText(schemeName);
            
            String time;
            // The custom entry with no saved scheme shows today's date; other rows show the
            // scheme's last read time. The time view is hidden, though.
            if(readingsettings == null)
            {
            	time = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
            }
            else
            {
            	time = DateFormat.format("yyyy-MM-dd", readingsettings.getLastReadTime()).toString();
            }
            holder.time.setText((new StringBuilder(String.valueOf(theme.getString(R.string.label_create_time)))).append(time).toString());
            holder.selected.setTag(Integer.valueOf(i));
            // If either name is null, the marker's visibility is left as it was set earlier on
            // this view.
            if (currentName != null && schemeName != null)
            {
                String match;
                // A row is marked on an exact name match. The custom row is also marked when the
                // current name ends with "_" plus its label; for example, with label L, a current
                // name "user_L" marks it.
                if (currentName.equals(schemeName) || isCustom && currentName.endsWith((new StringBuilder("_")).append(schemeName).toString()))
                    match = "s";
                else
                    match = null;
                if (match != null)
                	holder.selected.setVisibility(View.VISIBLE);
                else
                	holder.selected.setVisibility(View.GONE);
            }
        }
		return view;
	}

}
