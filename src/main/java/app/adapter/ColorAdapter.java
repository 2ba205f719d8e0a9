/*
 * Shows the favorite colours as picture cells, taking ColorListAdapter's colour list for count and
 * items but replacing its plain swatch with ImageAdapter.cell. Each cell shows the same picture on
 * a different colour, and a tap passes that cell's colour through onColorSelected to the hosting
 * NewFavoriteActivity.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.prodict.csenf.R;

import dordelin.alldict.com.base.ui.activity.NewFavoriteActivity;

/**
 * The favorite colours, each showing the chosen picture; a tap chooses the colour.
 */
public class ColorAdapter extends ColorListAdapter {
    private final Context context;
    /**
     * The picture drawn on every colour; null falls back to the first entry of favorite_images.
     */
    private final String image;

    public ColorAdapter(Context context, String image) {
        super(context);
        this.context = context;
        this.image = image;
    }

    /**
     * The context must be a NewFavoriteActivity, or the cast throws ClassCastException on the
     * first tap.
     */
    @Override
    public void onColorSelected(String color) {
        ((NewFavoriteActivity) context).setColor(color);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String picture = image != null ? image : context.getResources().getStringArray(R.array.favorite_images)[0];
        return ImageAdapter.cell(context, convertView, picture, getItem(position), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onColorSelected(getItem(position));
            }
        });
    }
}
