/*
 * Shows favorites as list rows of picture on colour, name and word count, using
 * ImageAdapter.drawable to turn each stored picture name into a drawable. Item ids are the
 * favorites' own ids rather than positions, so an id stays with its favorite when the list order
 * changes.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prodict.csenf.R;

import java.util.List;

import app.model.Favorite;

/**
 * Favorites as rows: the picture on the favorite's colour, the name and the number of words.
 */
public class MapListAdapter extends BaseAdapter {
    private final List<Favorite> favorites;
    private final Context context;

    public MapListAdapter(List<Favorite> favorites, Context context) {
        this.favorites = favorites;
        this.context = context;
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public Object getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Favorites built with the short constructor all carry -1, so ids are distinct only for
        // stored ones.
        return favorites.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when there is none to recycle; every field is set on each bind so
        // no values from an earlier row remain.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite, parent, false);
        Favorite favorite = favorites.get(position);
        ImageView image = convertView.findViewById(R.id.ivFavoriteImage);
        image.setImageResource(ImageAdapter.drawable(context, favorite.getImage()));
        // The favorite's colour must be a string Color.parseColor accepts, or this throws
        // IllegalArgumentException.
        image.setBackgroundColor(Color.parseColor(favorite.getColor()));
        ((TextView) convertView.findViewById(R.id.tvFavoriteName)).setText(favorite.getName());
        ((TextView) convertView.findViewById(R.id.tvFavoriteCount)).setText(
                favorite.getWordCount() + " " + context.getString(R.string.items_count));
        return convertView;
    }
}
