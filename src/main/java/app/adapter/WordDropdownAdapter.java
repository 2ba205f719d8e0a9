/*
 * Supplies a list of strings to a dropdown, inflating one row per item and showing the string in
 * its text view. The list is replaced as a whole through setItems, and the filter passes it
 * through unchanged, so the dropdown shows whatever was set last.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.prodict.csenf.R;

import java.util.List;

public class WordDropdownAdapter extends BaseAdapter implements Filterable {
    private List<String> items;
    private Context context;

    public WordDropdownAdapter(Context context, List<String> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new WordFilter();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows the list view hands back are reused, so inflation happens only for new rows. The
        // text is set on every call, so a reused row never keeps its previous word.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.word_dropdown_item, parent, false);
        }

        String item = getItem(position);
        TextView tvName = convertView.findViewById(R.id.tvDropDownName);
        tvName.setText(item);

        return convertView;
    }

    /**
     * Swaps in the given list reference rather than a copy, then notifies observers so the
     * dropdown redraws with the new words.
     */
    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever setItems swaps the list.
        return position;
    }

    // Passes the current items through unchanged; the list is filled from outside via setItems.
    private class WordFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            filterResults.values = items;
            filterResults.count= items.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }
    }
}
