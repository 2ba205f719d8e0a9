/*
 * Shows a grid of colors in a dialog and hands the picked color to the hosting activity before
 * closing; the delete button hands over null instead. The grid is found in onCreateDialog and gets
 * its adapter in onStart, which runs afterwards, and every choice goes through onColorChosen.
 */
package app.dialog;

import dordelin.alldict.com.base.ui.activity.AddFavActivity;
import dordelin.alldict.com.base.ui.activity.LocalWordDetailActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.prodict.csenf.R;

import app.adapter.ColorListAdapter;

public class ColorChooseDialog extends DialogFragment {

    private GridView colorGrid;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_color_choose, null, false);
        colorGrid = v.findViewById(R.id.gvColors);
        Button btnDelete = v.findViewById(R.id.btnDeleteColor);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onColorChosen(null);
            }
        });
        alertDialog.setView(v);

        return alertDialog.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The anonymous subclass sends the adapter's selection callback into onColorChosen, so the
        // grid itself needs no click listener.
        ColorListAdapter adapter = new ColorListAdapter(getActivity()){
            @Override
            public void onColorSelected(String color) {
                onColorChosen(color);
            }
        };
        colorGrid.setAdapter(adapter);
    }

    // A null color removes the current one.
    private void onColorChosen(String color) {
        Activity a = getActivity();
        // Only these two activity types receive the color; under any other host the dialog simply
        // closes.
        if (a instanceof AddFavActivity) {
            ((AddFavActivity) a).setColor(color);
        } else if (a instanceof LocalWordDetailActivity) {
            ((LocalWordDetailActivity) a).setColor(color);
        }
        dismiss();
    }
}
