/*
 * Supplies the rows of a button grid: each row shows a title, an optional subtitle and a
 * thumbnail, with the text read from two string arrays when the adapter is constructed. getView
 * inflates the row layout only when no recycled view is given, stores the row's child views in a
 * ViewHolder set as its tag, then fills them for the requested position. Thumbnails come from a
 * DrawableLoader, which is handed a WeakImageTarget bound to the thumbnail and position. release
 * and updateResources pass recycling and configuration changes on to that loader.
 */
package com.mivorio.dev130378.app269106;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class ButtonGridAdapter extends BaseAdapter {

    private final Context context;

    protected final LayoutInflater inflater;
    protected int rowLayoutId;
    protected int thumbnailId;
    protected int titleId;
    protected int subtitleId;

    private final boolean showSubtitles;

    private String[] titles;
    private String[] subtitles;
    private DrawableLoader imageLoader = null;
    private TypedArray typedArray;
    private int backgroundColor;
    private Bitmap placeholder = null;

    public ButtonGridAdapter(Context context) {
        this.context = context;

        inflater = LayoutInflater.from(context);
        rowLayoutId = R.layout.mivorio_dashboard_buttongrid_row;
        thumbnailId = R.id.dashboard_thumbnail;
        titleId = R.id.dashboard_title;
        subtitleId = R.id.dashboard_subtitle;
        showSubtitles = true;

        Resources res = context.getResources();

        // Without resources, the arrays and the loader stay unset and only the fixed fallback
        // color below is applied.
        if (res != null) {
            titles = res.getStringArray(R.array.activity_000_titles);
            subtitles = res.getStringArray(R.array.activity_000_subtitles);
            imageLoader = new DrawableLoader(new LruDrawableCache(context), context);

            try {
                backgroundColor = res.getColor(R.color.secondary_color);
                // Returning here skips the fallback; a missing color resource falls through to the
                // fixed value below.
                return;
            } catch (Resources.NotFoundException e) {
            }
        }
        backgroundColor = 0xFF0084C1;
    }

    /**
     * Recycles the typed array, if any, and the loader's icons; the null checks let it run before
     * either has been set.
     */
    public final void release() {
        if (this.typedArray != null) {
            typedArray.recycle();
        }

        if (imageLoader != null) {
            imageLoader.recycleIcons();
        }
    }
    
    /**
     * Hands the new context's resources to the loader so its icons are reloaded; a null context,
     * loader or resources makes this a no-op.
     */
    public final void updateResources(Context newConfigContext) {
        if (newConfigContext != null) {
            if (imageLoader != null) {
                Resources resources = newConfigContext.getResources();
                if (resources != null) {
                    imageLoader.reloadIcons(resources);
                }
            }
        }
    }
    
    public final int getCount() {
        // The count comes from titles, so subtitles needs at least as many entries, because
        // getView indexes both by position.
        return titles.length;
    }

    public final Object getItem(int position) {
        // No item object is exposed; callers work with positions only.
        return null;
    }

    public final long getItemId(int id) {
        // The position doubles as the id, which is what hasStableIds reports.
        return id;
    }

    public final View getView(int position, View rowView, ViewGroup parent) {

        // A view is inflated and its children looked up only once; recycled views reuse the holder
        // stored in their tag.
        if (rowView == null) {
            rowView = inflater.inflate(rowLayoutId, parent, false);
            if (rowView != null) {
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) rowView.findViewById(titleId);
                holder.subtitle = (TextView) rowView.findViewById(subtitleId);
                holder.thumbnail = (ImageView) rowView.findViewById(thumbnailId);
                rowView.setTag(holder);
            }
        }

        if (rowView != null) {
            ViewHolder holder = (ViewHolder) rowView.getTag();
            if (holder != null) {
                if (holder.thumbnail != null) {
                    WeakImageTarget imageTarget = new WeakImageTarget(holder.thumbnail, position);
                    // The position tag records which row the thumbnail is waiting for, and it is
                    // cleared when the drawable is available at once.
                    holder.thumbnail.setTag(position);
                    Drawable drawable = imageLoader.loadIcon(position, imageTarget);
                    if (drawable != null) {
                        holder.thumbnail.setImageDrawable(drawable);
                        holder.thumbnail.setTag(null);                        
                    } else {
                        // Clearing the image keeps a recycled row from showing the previous row's
                        // icon until the loader supplies this one.
                        holder.thumbnail.setImageBitmap(null);
                    }
                }
                if (holder.subtitle != null) {
                    String sub = subtitles[position];
                    holder.subtitle.setText(sub);
                    // A subtitle is hidden when subtitles are off or the text is empty; for
                    // example, "" gives GONE, so the subtitle takes no space.
                    if (!showSubtitles || sub.equals("")) {
                        holder.subtitle.setVisibility(View.GONE);
                    } else {
                        holder.subtitle.setVisibility(View.VISIBLE);
                    }
                }
                if (holder.title != null) {
                    holder.title.setText(titles[position]);
                }
            }
        }
        return rowView;
    }

    public final boolean hasStableIds() {
        return true;
    }

}
