/*
 * Supplies spinner rows for a list of SortOption entries, each shown as its name with an optional
 * arrow, and draws the entry at selectedPosition in bold. The caller owns the selection:
 * setSelectedPosition only stores the index and does not redraw, so rows change weight only once
 * the adapter is told its data changed.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.model.SortOption;

/**
 * The sort and filter spinners' entries: the title with its arrow; the chosen one is bold.
 */
public class FilterAdapter extends BaseAdapter {
    private final Context context;
    private final List<SortOption> options;
    /**
     * Index of the bold row; a value outside the list makes no row bold.
     */
    private int selectedPosition;

    public FilterAdapter(Context context, List<SortOption> options, int selectedPosition) {
        this.context = context;
        this.options = options;
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public SortOption getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        SortOption option = options.get(position);
        TextView text = (TextView) convertView;
        // With an arrow the name gets a space and ↓ when isDown, else ↑, so "Name" becomes "Name
        // ↓"; without an arrow isDown is ignored.
        text.setText(option.hasArrow() ? option.getName() + (option.isDown() ? " ↓" : " ↑") : option.getName());
        // Both weights are set explicitly because a recycled row may still be bold from another
        // position.
        text.setTypeface(null, position == selectedPosition ? Typeface.BOLD : Typeface.NORMAL);
        return convertView;
    }
}
