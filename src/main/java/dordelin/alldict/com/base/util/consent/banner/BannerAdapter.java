/*
 * Supplies the pages of a swipeable promotional banner. BannerSlide items use a simple layout with
 * a title and a background image, and RateItem uses a final layout with a store button and a later
 * button. getItemViewType maps each item class to type 0 or 1, and onCreateViewHolder picks the
 * layout from that type. Taps on a slide go to an optional listener set by the owner. The rate
 * page's buttons first postpone the banner by writing a future show time, in seconds, to
 * AppPreferences, then notify the owner's listeners.
 */
package dordelin.alldict.com.base.util.consent.banner;

import dordelin.alldict.com.base.util.AppPreferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prodict.csenf.R;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private BannerAdapter.OnItemClickListener itemClickListener;
    private BannerAdapter.OnItemClickListener googleClickListener;
    private BannerAdapter.OnItemClickListener laterClickListener;
    /**
     * Kept by reference from the constructor, so the owner and this adapter see the same list.
     */
    private List<BannerAdapter.BannerItem> items;
    private Context context;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    BannerAdapter(Context context, List<BannerAdapter.BannerItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType is the value returned by getItemViewType for this position.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_banner_simple, parent, false);
            holder = new BannerAdapter.BannerViewHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_banner_final, parent, false);
            holder = new BannerAdapter.RateViewHolder(view);
        } else {
            // Only types 0 and 1 exist. A new BannerItem kind needs a type both here and in
            // getItemViewType(int).
            throw new RuntimeException("Not implemented");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only slides need binding. The rate page's content is fixed by its layout.
        BannerAdapter.BannerItem item = items.get(position);
        if (item instanceof BannerAdapter.BannerSlide) {
            TextView textView = holder.itemView.findViewById(R.id.tvTitle);
            ImageView imageView = holder.itemView.findViewById(R.id.ivBackground);
            BannerAdapter.BannerSlide slide = (BannerAdapter.BannerSlide) item;
            textView.setText(slide.titleRes);
            imageView.setImageResource(slide.imageRes);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof BannerAdapter.BannerSlide) {
            return 0;
        } else if (items.get(position) instanceof BannerAdapter.RateItem) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    // Postpones the banner by one day (time in seconds)
    private void snoozeOneDay() {
        long currentTime = System.currentTimeMillis();
        // For example, 1,000,000,000 ms becomes 1,000,000 s, plus 86,400 gives 1,086,400.
        long time = (currentTime / 1000L) + 86400;
        AppPreferences.getInstance(context).setBannerShowTime(time);
    }

    // Postpones the banner by ten days (time in seconds)
    private void snoozeTenDays() {
        long currentTime = System.currentTimeMillis();
        // 86400 * 10 = 864,000 is computed as an int, which fits, and then added to the long
        // seconds value.
        long time = (currentTime / 1000L) + 86400 * 10;
        AppPreferences.getInstance(context).setBannerShowTime(time);
    }

    private void openStorePage() {
        try {
            // Tries the store app's market URI first. If no activity can handle it, it falls back
            // to the web page, and a second failure is ignored.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.promoapp")));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.promoapp")));
            } catch (Exception e2) {
            }
        }
    }

    static public class BannerSlide implements BannerAdapter.BannerItem {
        /**
         * Android resource ids: a string for the title and a drawable for the background.
         */
        int titleRes;
        int imageRes;

        public BannerSlide(int titleRes, int imageRes) {
            this.titleRes = titleRes;
            this.imageRes = imageRes;
        }
    }

    /**
     * A marker type that lets slides and the rate page share one list.
     */
    public interface BannerItem {}

    /**
     * Carries no data, because everything on the rate page comes from item_banner_final.
     */
    public static class RateItem implements BannerAdapter.BannerItem {}

    void setItemClickListener(BannerAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    void setGoogleClickListener(BannerAdapter.OnItemClickListener cb) {
        this.googleClickListener = cb;
    }

    void setLaterClickListener(BannerAdapter.OnItemClickListener cb) {
        this.laterClickListener = cb;
    }

    public class RateViewHolder extends RecyclerView.ViewHolder {

        RateViewHolder(View itemView) {
            super(itemView);
            // The Google button postpones the banner for ten days, opens the store page, then
            // notifies the listener. The Google and later listeners are called without a null
            // check, so the owner must set both before the rate page can be clicked.
            itemView.findViewById(R.id.ivGoogle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snoozeTenDays();
                    openStorePage();
                    googleClickListener.onItemClick(view, getAdapterPosition());
                }
            });
            // The later button notifies the listener first, then postpones the banner by one day.
            itemView.findViewById(R.id.btnLater).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    laterClickListener.onItemClick(view, getAdapterPosition());
                    snoozeOneDay();
                }
            });
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        BannerViewHolder(View itemView) {
            super(itemView);
            // The whole slide acts as one tap target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Unlike the rate-page listeners, this one is optional.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
