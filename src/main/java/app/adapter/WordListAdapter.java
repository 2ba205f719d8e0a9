/*
 * Shows a favorite's words in a RecyclerView and runs a selection mode on top of them. Selection
 * lives in each Word's selected flag rather than in the adapter, so selecting() scans the list and
 * the mode is on exactly while some word is flagged. Every change goes through toggle or
 * releaseSelection, which redraw rows and then report the selected words to the activity when it
 * is a FavoriteViewActivity. Outside selection mode a tap opens the word's detail screen with the
 * favorite's data.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prodict.csenf.R;

import java.util.ArrayList;
import java.util.List;

import app.fragments.LocalWordsFragment;
import app.model.Favorite;
import app.model.Word;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;
import dordelin.alldict.com.base.ui.activity.LocalWordDetailActivity;

/**
 * A row per word with its translations and bookmark colour. A tap opens the word; a long press
 * starts selecting rows, and while any is selected a tap toggles a row instead.
 */
public class WordListAdapter extends RecyclerView.Adapter<WordListAdapter.WordHolder> {
    private final List<Word> words;
    private final Context context;
    private final Favorite favorite;
    private final LocalWordsFragment fragment;

    public WordListAdapter(List<Word> words, Context context, Favorite favorite, LocalWordsFragment fragment) {
        this.words = words;
        this.context = context;
        this.favorite = favorite;
        this.fragment = fragment;
    }

    /**
     * Clears every flag and redraws all rows, then reports the now empty selection.
     */
    public void releaseSelection() {
        for (Word word : words)
            word.setSelected(false);
        notifyDataSetChanged();
        selectionChanged();
    }

    /**
     * Rebuilds the selected list from scratch on each change, in list order; nothing is reported
     * when the fragment's activity is not a FavoriteViewActivity.
     */
    private void selectionChanged() {
        List<Word> selected = new ArrayList<>();
        for (Word word : words) {
            if (word.isSelected())
                selected.add(word);
        }
        if (fragment.getActivity() instanceof FavoriteViewActivity)
            ((FavoriteViewActivity) fragment.getActivity()).onSelectionChanged(selected);
    }

    /**
     * Flips one word and redraws only its row before reporting, so the activity receives the state
     * after the change.
     */
    private void toggle(int position) {
        words.get(position).setSelected(!words.get(position).isSelected());
        notifyItemChanged(position);
        selectionChanged();
    }

    /**
     * Returns true at the first flagged word and false on an empty list.
     */
    private boolean selecting() {
        for (Word word : words) {
            if (word.isSelected())
                return true;
        }
        return false;
    }

    @NonNull
    @Override
    public WordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WordHolder(LayoutInflater.from(context).inflate(R.layout.item_word, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WordHolder holder, int position) {
        Word word = words.get(position);
        holder.name.setText(word.getName());
        holder.translation.setText(word.getTranslation());
        // A null bookmark leaves the strip transparent; any other value must parse as a colour.
        holder.bookmark.setBackgroundColor(word.getBookmark() == null ? Color.TRANSPARENT : Color.parseColor(word.getBookmark()));
        // Reset to transparent when not selected because holders are recycled and may still show
        // another row's highlight.
        holder.itemView.setBackgroundColor(word.isSelected() ? Color.parseColor("#BDBDBD") : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    class WordHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView name;
        final TextView translation;
        final View bookmark;

        WordHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvWordName);
            translation = view.findViewById(R.id.tvWordTranslation);
            bookmark = view.findViewById(R.id.vWordBookmark);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Once any word is selected, a tap only toggles this row and never opens the detail
            // screen.
            if (selecting()) {
                toggle(getAdapterPosition());
                return;
            }
            // The detail screen gets the word id plus the favorite's id, name, colour and picture;
            // its result comes back to the fragment's activity under request code 2.
            Intent intent = new Intent(context, LocalWordDetailActivity.class);
            intent.putExtra("wordId", words.get(getAdapterPosition()).getId());
            intent.putExtra("id", favorite.getId());
            intent.putExtra("name", favorite.getName());
            intent.putExtra("color", favorite.getColor());
            intent.putExtra("image", favorite.getImage());
            fragment.getActivity().startActivityForResult(intent, 2);
        }

        @Override
        public boolean onLongClick(View view) {
            // A long press always toggles, in or out of selection mode, so long-pressing the last
            // selected row ends the mode; returning true consumes the press so no click follows.
            toggle(getAdapterPosition());
            return true;
        }
    }
}
