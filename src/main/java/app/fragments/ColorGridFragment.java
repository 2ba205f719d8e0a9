/*
 * Shows a GridView backed by an ImageAdapter built from the activity and a color string. The
 * string comes from the "color" argument when the view is created and can be replaced later
 * through setColor; each change installs a fresh adapter instead of updating the old one.
 */
package app.fragments;

import app.adapter.ImageAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.prodict.csenf.R;

public class ColorGridFragment extends Fragment {
    private GridView gridView;
    /**
     * Stays null when the fragment has no arguments; it is passed to ImageAdapter as is.
     */
    private String colorName;

    /**
     * Uses the gridView bound in onCreateView, so it needs the view to exist first.
     */
    private void loadGrid() {
        final ImageAdapter adapter = new ImageAdapter(getActivity(), colorName);
        gridView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            colorName = args.getString("color");
        }

        View view = inflater.inflate(R.layout.fragment_image, container, false);
        gridView = view.findViewById(R.id.gvImage);
        final ImageAdapter adapter = new ImageAdapter(getActivity(), colorName);
        gridView.setAdapter(adapter);
        return view;
    }

    /**
     * Replaces the color and rebuilds the grid right away; call it only after onCreateView has
     * run.
     */
    public void setColor(String colorName) {
        this.colorName = colorName;
        loadGrid();
    }
}
