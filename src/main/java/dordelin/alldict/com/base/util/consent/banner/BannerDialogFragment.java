/*
 * Shows the banner pages full screen in a ViewPager2, with one progress bar per page. Each
 * selected page fills its bar from 0 to 6000 over six seconds, and when the fill ends the pager
 * moves to the next page. That move selects the next page, which starts the next fill, so the
 * chain stops on the last page. A single ObjectAnimator field is shared by all the fills: starting
 * a new one cancels the old one, and so does destroying the view. The dialog closes from the close
 * icon or from either button on the rate page.
 */
package dordelin.alldict.com.base.util.consent.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prodict.csenf.R;

import java.util.ArrayList;
import java.util.List;

public class BannerDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * A mask of the status, navigation and caption bars, used to pad the content.
     */
    private final int insetFlags = WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.captionBar();
    private ObjectAnimator progressAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title. The full-screen style itself comes from the getTheme override.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.progressAnimator != null) {
            // Listeners are removed before cancel(), because cancel() also fires onAnimationEnd.
            // That callback would otherwise try to page a view that is being torn down.
            this.progressAnimator.removeAllListeners();
            this.progressAnimator.cancel();
            this.progressAnimator = null;
        }
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_wola_banner, null);
    }

    @Override
    public int getTheme() {
        return R.style.FullScreenDialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ViewPager2 viewPager = view.findViewById(R.id.viewPager);
        ProgressBar progressBar1 = view.findViewById(R.id.pbBanner1);
        // The max matches the 6000 ms animation duration, so one progress unit equals one
        // millisecond.
        progressBar1.setMax(6000);
        ProgressBar progressBar2 = view.findViewById(R.id.pbBanner2);
        progressBar2.setMax(6000);
        ProgressBar progressBar3 = view.findViewById(R.id.pbBanner3);
        progressBar3.setMax(6000);
        ProgressBar progressBar4 = view.findViewById(R.id.pbBanner4);
        progressBar4.setMax(6000);
        // Indexed by page position, so there must be at least one bar per item in slides. That
        // means four bars now.
        ProgressBar[] bars = {progressBar1, progressBar2, progressBar3, progressBar4};

        // Keep the content clear of the system bars
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(insetFlags);
            // Only the top and bottom are padded. Left and right are reset to 0.
            requireView().setPadding(0, systemBars.top, 0, systemBars.bottom);
            return insets;
        });

        List<BannerAdapter.BannerItem> slides = new ArrayList<>();
        slides.add(new BannerAdapter.BannerSlide(R.string.text_banner_1, R.drawable.img_banner_1));
        slides.add(new BannerAdapter.BannerSlide(R.string.text_banner_2, R.drawable.img_banner_2));
        slides.add(new BannerAdapter.BannerSlide(R.string.text_banner_3, R.drawable.img_banner_3));
        // The rate page is last, so the auto-advance stops there.
        slides.add(new BannerAdapter.RateItem());

        final BannerAdapter adapter = new BannerAdapter(requireContext(), slides);
        adapter.setItemClickListener(new BannerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Slides sit at positions 0 to 2, so position + 1 is always a valid page.
                if (slides.get(position) instanceof BannerAdapter.BannerSlide) {
                    viewPager.setCurrentItem(position + 1, true);
                }
            }
        });
        adapter.setGoogleClickListener(new BannerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dismiss();
            }
        });
        adapter.setLaterClickListener(new BannerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dismiss();
            }
        });
        // With the limit equal to the item count (4), every page stays created while swiping.
        viewPager.setOffscreenPageLimit(slides.size());
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // For example, when page 2 is selected: bar 2 resets to 0, bar 1 is shown full at
                // 6000, and bar 3 resets to 0 because 4 > 3. On page 3 there is no next bar to
                // reset.
                bars[position].setProgress(0);
                if (position > 0) {
                    bars[position - 1].setProgress(6000);
                }
                int itemCount = adapter.getItemCount();
                if (itemCount > position + 1) {
                    bars[position + 1].setProgress(0);
                }
                // Starts the fill for this page. Its end may select the next page, which runs this
                // callback again.
                advanceBanner(viewPager, bars, position);
            }
        });
    }

    private void advanceBanner(final ViewPager2 viewPager, final ProgressBar[] bars, final int index) {
        final AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                RecyclerView.Adapter adapter = viewPager.getAdapter();
                // On the last page, index 3, 4 > 4 is false, so nothing happens.
                if (adapter != null && adapter.getItemCount() > index + 1) {
                    viewPager.setCurrentItem(index + 1, true);
                }
            }
        };
        animateProgressBar(bars[index], listener);
    }

    private void animateProgressBar(ProgressBar progressBar, Animator.AnimatorListener listener) {
        if (this.progressAnimator != null) {
            // Detaching the listener first stops the cancelled fill's end event from advancing the
            // pager.
            this.progressAnimator.removeAllListeners();
            this.progressAnimator.cancel();
        }
        this.progressAnimator = ObjectAnimator.ofInt(progressBar, "progress",
                progressBar.getProgress(), 6000);
        this.progressAnimator.setDuration(6000L);
        // Auto-cancel stops any other ObjectAnimator still animating progress on this same bar.
        this.progressAnimator.setAutoCancel(true);
        this.progressAnimator.setInterpolator(new LinearInterpolator());
        this.progressAnimator.addListener(listener);
        this.progressAnimator.start();
    }
}
