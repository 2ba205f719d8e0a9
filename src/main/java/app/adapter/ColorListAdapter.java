/*
 * Lists the colours of the favorite_colors array as square swatches and leaves the tap action to
 * subclasses through onColorSelected. The array is read once in the constructor, so count, items
 * and views all index the same fixed array, and item ids are plain positions.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.prodict.csenf.R;

/**
 * A swatch per colour of the favorite_colors array; a tap hands the colour to onColorSelected.
 */
public abstract class ColorListAdapter extends BaseAdapter {
    private final Context context;
    private final String[] colors;

    public ColorListAdapter(Context context) {
        this.context = context;
        // Each entry must be a string that Color.parseColor accepts, or getView throws
        // IllegalArgumentException.
        this.colors = context.getResources().getStringArray(R.array.favorite_colors);
    }

    public abstract void onColorSelected(String color);

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public String getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View swatch = convertView != null ? convertView : new View(context);
        // 40 dp in pixels: at a density of 2.0 this is 80, and the int cast truncates any
        // fraction.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        swatch.setLayoutParams(new AbsListView.LayoutParams(size, size));
        swatch.setBackgroundColor(Color.parseColor(colors[position]));
        // The listener is set again on every bind so that a recycled swatch reports the colour of
        // its new position, not of the one it showed before.
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onColorSelected(colors[position]);
            }
        });
        return swatch;
    }
}
