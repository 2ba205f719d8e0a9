/*
 * Lets the user pick one of the stored favorite lists and acts on it according to the host
 * activity. AddFavActivity gets the favorite set on it, while FavoriteViewActivity and
 * LocalWordDetailActivity copy or move words into it. Callers set the transfer mode, and for
 * FavoriteViewActivity also the words, before showing the dialog. The list is read from WordStore
 * in onStart. A tap first touches the chosen favorite in the store, then dispatches and dismisses.
 */
package app.dialog;

import app.adapter.MapListAdapter;
import app.db.WordStore;
import app.model.Favorite;
import app.model.Word;

import dordelin.alldict.com.base.ui.activity.AddFavActivity;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;
import dordelin.alldict.com.base.ui.activity.LocalWordDetailActivity;
import dordelin.alldict.com.base.ui.activity.NewFavoriteActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.prodict.csenf.R;

import java.util.List;

public class MapChooseDialog extends DialogFragment {
    private ListView mapList;
    private MapListAdapter adapter;
    /**
     * Set through setWords and read only when the host is FavoriteViewActivity.
     */
    private List<Word> words;
    /**
     * Stays null unless setMode is called. With null, the copy and move branches do nothing, but
     * the dialog still dismisses.
     */
    private TransferMode mode;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.map_choose_dialog, null, false);
        mapList = v.findViewById(R.id.lvMapChooseList);
        Button btnAdd = v.findViewById(R.id.btnAddNewMap);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen for creating a new favorite while this dialog stays. The list
                // is reloaded in onStart, which runs again when the dialog is started anew.
                Intent intent = new Intent(getActivity(), NewFavoriteActivity.class);
                startActivity(intent);
            }
        });
        mapList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // adapter is assigned in onStart, before any item can be tapped.
                Favorite fav = (Favorite) adapter.getItem(position);
                WordStore.getInstance(getActivity()).touchFavorite(fav);
                onMapChosen(fav);
            }
        });
        alertDialog.setView(v);

        return alertDialog.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on every start so that favorites added in the meantime appear.
        adapter = new MapListAdapter(WordStore.getInstance(getActivity()).getFavorites(), getActivity());
        mapList.setAdapter(adapter);
    }

    public void setMode(TransferMode mode) {
        this.mode = mode;
    }

    public void setWords(List<Word> words) {
        this.words = words;
    }

    private void onMapChosen(Favorite map) {
        Activity a = getActivity();
        if (a instanceof AddFavActivity) {
            ((AddFavActivity) a).setFavorite(map);
        } else if (a instanceof FavoriteViewActivity) {
            if(mode == TransferMode.COPY) {
                ((FavoriteViewActivity) a).copyWords(map, words);
            } else if(mode == TransferMode.MOVE) {
                ((FavoriteViewActivity) a).moveWords(map, words);
            }
        }  else if (a instanceof LocalWordDetailActivity) {
            // This host transfers its own current word; words is not used here.
            if(mode == TransferMode.COPY) {
                ((LocalWordDetailActivity) a).copyToFavorite(map);
            } else if(mode == TransferMode.MOVE) {
                ((LocalWordDetailActivity) a).moveToFavorite(map);
            }
        }
        dismiss();
    }

    public enum TransferMode {
        COPY,
        MOVE
    }
}
