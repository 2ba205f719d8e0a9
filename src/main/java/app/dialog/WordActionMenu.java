/*
 * Builds and immediately shows a list dialog of actions for a word. The actions are to play its
 * audio, copy its name to the clipboard, or add it to WordStore as a pending word with a
 * confirmation message. Constructing the object is its whole use, and nothing is kept afterwards.
 */
package app.dialog;

import app.db.WordStore;
import app.model.PendingWord;

import dordelin.alldict.com.base.util.AudioUtil;
import dordelin.alldict.com.base.util.DictionaryUtil;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.prodict.csenf.R;

import java.util.Arrays;

public class WordActionMenu {
    public WordActionMenu(final Context context, final PendingWord word, boolean localWord){
        CharSequence[] actions = new CharSequence[] {
                context.getString(R.string.play),
                context.getString(R.string.copy),
                context.getString(R.string.add_to_favorites)
        };
        // Local words get no "add to favorites" entry.
        if(localWord){
            actions = Arrays.copyOf(actions, actions.length - 1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // id is the tapped entry's index in actions, so the array order and these branches
                // must match. For local words the last entry is removed, so id 2 cannot occur.
                if(id == 0){
                    AudioUtil.getInstance(context).play(word);
                } else if(id == 1){
                    DictionaryUtil.getInstance(context).copyToClipboard(word.getName());
                } else if(id == 2){
                    WordStore.getInstance(context).addPendingWord(word);
                    DictionaryUtil.getInstance(context).showMessage(context.getString(R.string.added));
                }
            }
        });
        builder.show();
    }
}
