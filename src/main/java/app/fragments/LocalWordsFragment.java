/*
 * Lists the words of one word set, narrowed by a search text and by two spinners: one picks the
 * sort order and one the learning filter. The chosen spinner positions are saved in
 * AppPreferences. Arguments supply the set and a word id; each reload queries WordStore, replaces
 * the WordListAdapter, updates the count label and scrolls to the row holding that id, as a word
 * or as one of its translations. Spinner callbacks mark the chosen entry, save it and reload the
 * list. A floating button opens an add-word activity with request code 2, so the result goes to
 * the activity.
 */
package app.fragments;

import app.adapter.FilterAdapter;
import app.adapter.WordListAdapter;
import app.db.WordStore;
import app.model.Favorite;
import app.model.SortOption;
import app.model.Word;

import dordelin.alldict.com.base.ui.activity.AddFavActivity;
import dordelin.alldict.com.base.util.AppPreferences;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prodict.csenf.R;

import java.util.ArrayList;
import java.util.List;

public class LocalWordsFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * Starts empty, not null, because reloadWords does nothing while searchText is null.
     */
    private String searchText = "";
    /**
     * -1 means no row to scroll to. When arguments exist, Bundle.getInt returns 0 for a missing
     * "wordId", which replaces the -1.
     */
    private int wordId = -1;
    private WordListAdapter wordAdapter;
    private Favorite favorite;
    private TextView countLabel;
    private RecyclerView wordList;
    private Spinner sortSpinner;
    private Spinner learnSpinner;
    // The first spinner callback comes from the initial setSelection and must not reload the list
    private boolean ignoreFirstSelection = true;

    /**
     * Positions matter because the sort spinner's position is saved and restored by index. The
     * name label appears at 0 and 2 and the date label at 1 and 3; the OptionKind is what tells
     * each pair apart.
     */
    private List<SortOption> buildSortOptions() {
        final List<SortOption> options = new ArrayList<>();
        options.add(new SortOption(getString(R.string.sort_by_name), SortOption.OptionKind.NAME_UP, false, true));
        options.add(new SortOption(getString(R.string.sort_by_date), SortOption.OptionKind.DATE_DOWN, true, true));
        options.add(new SortOption(getString(R.string.sort_by_name), SortOption.OptionKind.NAME_DOWN, true, true));
        options.add(new SortOption(getString(R.string.sort_by_date), SortOption.OptionKind.DATE_UP, false, true));
        options.add(new SortOption(getString(R.string.bookmark), SortOption.OptionKind.LABEL, true, false));
        return options;
    }

    /**
     * Same index rule as the sort list, saved under the learn position.
     */
    private List<SortOption> buildFilterOptions() {
        final List<SortOption> options = new ArrayList<>();
        options.add(new SortOption(getString(R.string.all), SortOption.OptionKind.ALL, false, false));
        options.add(new SortOption(getString(R.string.learn), SortOption.OptionKind.LEARN, true, false));
        options.add(new SortOption(getString(R.string.learned), SortOption.OptionKind.LEARNED, true, false));
        options.add(new SortOption(getString(R.string.errors), SortOption.OptionKind.ERRORS, true, false));
        return options;
    }

    /**
     * Reads wordAdapter, which exists only after the first successful reloadWords.
     */
    public int getWordCount() {
        return wordAdapter.getItemCount();
    }

    /**
     * Safe to call before any reload, since the adapter may still be null.
     */
    public void releaseSelection() {
        if (wordAdapter != null) {
            wordAdapter.releaseSelection();
        }
    }


    /**
     * Runs only once a Favorite exists and the spinners are bound. The selected spinner items are
     * passed to WordStore as SortOption values.
     */
    public void reloadWords() {
        if (favorite != null && searchText != null && sortSpinner != null) {
            final List<Word> words = WordStore.getInstance(getActivity()).searchWords(favorite, searchText, (SortOption) sortSpinner.getSelectedItem(), (SortOption) learnSpinner.getSelectedItem());
            wordAdapter = new WordListAdapter(words, getActivity(), favorite, this);
            updateCountLabel();
            wordList.setAdapter(wordAdapter);
            // The first match wins and scrolls to the outer row. For example, if wordId is the
            // second translation of the word at index 3, the list scrolls to position 3. wordId is
            // never reset, so every reload scrolls again.
            if (wordId != -1) {
                for (int i = 0; i < words.size(); i++) {
                    final Word outerWord = words.get(i);
                    if (outerWord.getId() == wordId) {
                        wordList.scrollToPosition(i);
                        return;
                    } else {
                        for (int j = 0; j < outerWord.getTranslations().size(); j++) {
                            final Word innerWord = outerWord.getTranslations().get(j);
                            if (innerWord.getId() == wordId) {
                                wordList.scrollToPosition(i);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the adapter's row count followed by the items label.
     */
    public void updateCountLabel() {
        final String text = wordAdapter.getItemCount() + " " + getString(R.string.items_count);
        countLabel.setText(text);
    }

    /**
     * Each search change rebuilds the whole list with a new adapter.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        reloadWords();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Callbacks without a row view return here before the flag is cleared, so they do not use
        // up the skipped first callback.
        if (view == null) {
            return;
        }

        final int viewId = adapterView.getId();
        if (viewId == R.id.spLocalWordSort) {
            final FilterAdapter adapter = (FilterAdapter) sortSpinner.getAdapter();
            // The FilterAdapter is told which position is chosen, and notifyDataSetChanged redraws
            // it. The position is then saved so the next onCreateView restores it.
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
            AppPreferences.getInstance(getActivity()).setSortPosition(position);
        } else if (viewId == R.id.spLocalWordLearn) {
            final FilterAdapter adapter = (FilterAdapter) learnSpinner.getAdapter();
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
            AppPreferences.getInstance(getActivity()).setLearnPosition(position);
        }

        // Clears any selection in the current adapter before reloadWords replaces it.
        if (!ignoreFirstSelection) {
            releaseSelection();
            reloadWords();
        }
        ignoreFirstSelection = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (args != null) {
            favorite = new Favorite(args.getInt("id"), args.getString("name"), args.getString("color"), args.getString("image"));
            wordId = args.getInt("wordId");
        }
        final View view = inflater.inflate(R.layout.fragment_local_words, container, false);
        countLabel = view.findViewById(R.id.tvLocalWordCount);
        wordList = view.findViewById(R.id.lvLocalWords);
        sortSpinner = view.findViewById(R.id.spLocalWordSort);
        learnSpinner = view.findViewById(R.id.spLocalWordLearn);
        // The saved position is given both to the adapter, for marking, and to setSelection below,
        // so the marked entry and the selected entry agree.
        final FilterAdapter sortAdapter = new FilterAdapter(getActivity(), buildSortOptions(), AppPreferences.getInstance(getActivity()).getSortPosition());
        sortSpinner.setAdapter(sortAdapter);
        sortSpinner.setSelection(AppPreferences.getInstance(getActivity()).getSortPosition());
        // The listener is attached after setSelection, but the spinner still reports that
        // selection later through onItemSelected, which is the callback ignoreFirstSelection
        // skips.
        sortSpinner.setOnItemSelectedListener(this);
        final FilterAdapter filterAdapter = new FilterAdapter(getActivity(), buildFilterOptions(), AppPreferences.getInstance(getActivity()).getLearnPosition());
        learnSpinner.setAdapter(filterAdapter);
        learnSpinner.setSelection(AppPreferences.getInstance(getActivity()).getLearnPosition());
        learnSpinner.setOnItemSelectedListener(this);

        final FloatingActionButton addButton = view.findViewById(R.id.fabAddWord);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent addWordIntent = new Intent(getActivity(), AddFavActivity.class);
                // Passes the set's four fields on so the add activity works on the same set.
                addWordIntent.putExtra("id", favorite.getId());
                addWordIntent.putExtra("image", favorite.getImage());
                addWordIntent.putExtra("color", favorite.getColor());
                addWordIntent.putExtra("name", favorite.getName());
                getActivity().startActivityForResult(addWordIntent, 2);
            }
        });
        // Only the layout manager is set here; reloadWords supplies the adapter.
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        wordList.setLayoutManager(manager);
        return view;
    }
}
