package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prodict.csenf.R;

import dordelin.alldict.com.base.ui.activity.NewFavoriteActivity;

/**
 * The favorite colours, each showing the chosen picture; a tap chooses the colour.
 */
public class ColorAdapter extends BaseAdapter {
    private final Context context;
    private final String image;
    private final String[] colors;

    public ColorAdapter(Context context, String image) {
        this.context = context;
        this.image = image;
        this.colors = context.getResources().getStringArray(R.array.favorite_colors);
    }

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
        String picture = image != null ? image : context.getResources().getStringArray(R.array.favorite_images)[0];
        return ImageAdapter.cell(context, convertView, picture, colors[position], new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((NewFavoriteActivity) context).setColor(colors[position]);
            }
        });
    }
}
