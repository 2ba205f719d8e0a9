/*
 * Lists the favorite_images pictures as square cells on one background colour; a tap sends the
 * chosen picture name to the hosting NewFavoriteActivity. The static helpers are shared with the
 * other adapters: drawable turns a stored picture name into a resource id, and cell builds the 56
 * dp tile that ColorAdapter also uses, so both grids look alike and differ only in which value a
 * tap reports.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prodict.csenf.R;

import dordelin.alldict.com.base.ui.activity.NewFavoriteActivity;

/**
 * The favorite pictures, each on the chosen colour; a tap chooses the picture.
 */
public class ImageAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Background for every cell; null falls back to the first favorite_colors entry.
     */
    private final String color;
    private final String[] images;

    public ImageAdapter(Context context, String color) {
        this.context = context;
        this.color = color;
        this.images = context.getResources().getStringArray(R.array.favorite_images);
    }

    /**
     * The drawable of a picture name as stored with a favorite.
     */
    static int drawable(Context context, String image) {
        // Looks the name up among this package's drawables; getIdentifier returns 0 when no
        // drawable has that name.
        return context.getResources().getIdentifier(image, "drawable", context.getPackageName());
    }

    /**
     * A square cell showing the picture on the colour, which taps hand to the new-favorite screen.
     */
    static ImageView cell(final Context context, View convertView, String image, String color, View.OnClickListener onClick) {
        // A recycled view is reused by casting, so convertView must be a cell this method built
        // earlier.
        ImageView cell = convertView != null ? (ImageView) convertView : new ImageView(context);
        // 56 dp converted to pixels, for example 112 at a density of 2.0.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        // CENTER keeps the picture at its own size in the middle of the tile instead of stretching
        // it.
        cell.setScaleType(ImageView.ScaleType.CENTER);
        cell.setImageResource(drawable(context, image));
        cell.setBackgroundColor(Color.parseColor(color));
        cell.setOnClickListener(onClick);
        return cell;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public String getItem(int position) {
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String background = color != null ? color : context.getResources().getStringArray(R.array.favorite_colors)[0];
        // The listener captures the picture name for this position; tapping requires the context
        // to be a NewFavoriteActivity.
        return cell(context, convertView, images[position], background, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((NewFavoriteActivity) context).setImage(images[position]);
            }
        });
    }
}
