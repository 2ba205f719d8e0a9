/*
 * Pages through a favorite's lessons, one inflated card per lesson showing the lesson title, the
 * favorite's name and a switch for whether the lesson is learned. Turning the switch updates the
 * Lesson object and writes it through WordStore straight away, so there is no separate save step.
 * Cards are added to the container when created and removed when destroyed, and each card view
 * doubles as its page key.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.prodict.csenf.R;

import java.util.List;

import app.db.WordStore;
import app.model.Favorite;
import app.model.Lesson;

/**
 * A card per lesson with its name and its "learn" switch, which is saved at once.
 */
public class LessonPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<Lesson> lessons;
    private final Favorite favorite;

    public LessonPagerAdapter(Context context, List<Lesson> lessons, Favorite favorite) {
        this.context = context;
        this.lessons = lessons;
        this.favorite = favorite;
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final Lesson lesson = lessons.get(position);
        // The title is picked from lesson_names by the type's ordinal, so that array must list
        // names in LessonType declaration order.
        View card = LayoutInflater.from(context).inflate(R.layout.item_lesson_card, container, false);
        ((TextView) card.findViewById(R.id.tvLessonName)).setText(
                context.getResources().getStringArray(R.array.lesson_names)[lesson.getType().ordinal()]);
        ((TextView) card.findViewById(R.id.tvLessonFavorite)).setText(favorite.getName());
        CompoundButton learnSwitch = card.findViewById(R.id.swLessonLearn);
        // The state is set before the listener is attached, so showing the stored value does not
        // trigger a save.
        learnSwitch.setChecked(lesson.isLearn());
        learnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                lesson.setLearn(checked);
                // Saves each toggle immediately; the Lesson in the list is changed in place, so a
                // card built again later shows the new state.
                WordStore.getInstance(context).updateLessonLearn(lesson);
            }
        });
        container.addView(card);
        return card;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Holds because instantiateItem returns the card view itself as the page key.
        return view == object;
    }
}
