/*
 * Shows a GridView backed by a ColorAdapter built from an image string. The string is read from
 * the "image" argument when the view is created and can be replaced later through setImage, which
 * swaps in a fresh adapter.
 */
package app.fragments;

import app.adapter.ColorAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.prodict.csenf.R;

public class ImageGridFragment extends Fragment {
    private GridView gridView;
    private String imageName;

    /**
     * Needs gridView to be assigned, which onCreateView does before it first calls this.
     */
    private void loadGrid() {
        final ColorAdapter adapter = new ColorAdapter(getActivity(), imageName);
        gridView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            imageName = getArguments().getString("image");
        }
        View view = inflater.inflate(R.layout.fragment_color, container, false);

        gridView = view.findViewById(R.id.gvColor);
        // gridView must be found before this call, because loadGrid sets its adapter.
        loadGrid();
        return view;
    }

    /**
     * Replaces the image string and reloads at once, so the view must already be created.
     */
    public void setImage(String imageName) {
        this.imageName = imageName;
        loadGrid();
    }
}
