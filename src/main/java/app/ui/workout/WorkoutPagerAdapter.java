/*
 * Pager adapter that shows one card per workout in a TrainingPlan, followed by one extra free-run
 * card. instantiateItem builds each page through createSlideView, tags it with its position and
 * adds it to the container; destroyItem removes it. All pages are sized from one CardSizes
 * computed in the constructor. Button clicks go through private handlers to the optional
 * WorkoutSlideListener.
 */
package app.ui.workout;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.ui.UiUtils;
import app.utils.DurationFormatter;
import com.pelvivio.aps.runner.model.data.plan.TrainingPlan;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.ui.widget.SlideLayout;
import com.pelvivio.aps.tenk.R;

import java.util.Locale;

public class WorkoutPagerAdapter extends PagerAdapter {
    private Context context;
    private TrainingPlan plan;
    private WorkoutSlideListener listener;
    private CardSizes cardSizes;

    /**
     * Start and details receive the page position as the workout id, and free run takes no
     * argument.
     */
    public interface WorkoutSlideListener {
        void onStartClicked(int workoutId);
        void onDetailsClicked(int workoutId);
        void onFreeRunClicked();
    }

    public WorkoutPagerAdapter(Context context, TrainingPlan plan,
                               WorkoutSlideListener workoutSlideListener) {
        this.context = context;
        this.plan = plan;
        this.listener = workoutSlideListener;
        this.cardSizes = new CardSizes(context);
    }

    /**
     * The click handlers ignore the clicked View and do nothing when no listener was given.
     */
    private void onDetailsClicked(int workoutId, View view) {
        if (listener != null) {
            listener.onDetailsClicked(workoutId);
        }
    }

    private void onFreeRunClicked(View view) {
        if (null != listener ) {
            listener.onFreeRunClicked();
        }
    }

    private void onStartClicked(int workoutId, View view) {
        if (null != listener ) {
            listener.onStartClicked(workoutId);
        }
    }

    /**
     * Looks up a drawable named img_workout_plan_N, where N is the index plus one, so index 0
     * gives img_workout_plan_1. Locale.US keeps the digits ASCII on any device, and getIdentifier
     * returns 0 when no such drawable exists.
     */
    private int getWorkoutImageResId(int workoutId) {
        return context.getResources().getIdentifier(
                String.format(Locale.US, "img_workout_plan_%d", workoutId + 1),
                "drawable",
                context.getPackageName()
        );
    }

    private View createSlideView(int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so instantiateItem can add it to the container.
        View view = inflater.inflate(R.layout.view_workout_slide, null, false);
        // The slide after the last workout is the free run slide
        boolean freeRunWorkout = (plan.getWorkoutCount() <= position);

        View workoutCardLayout = (View) view.findViewById(R.id.layout_workout_card);
        // The card and duration heights come from CardSizes, so every page shares the sizes chosen
        // for this screen.
        workoutCardLayout.getLayoutParams().height = cardSizes.getCardHeight();

        TextView textViewWorkoutName = (TextView) view.findViewById(R.id.textViewWorkoutName);
        TextView textViewWorkoutDuration = (TextView) view.findViewById(R.id.textViewWorkoutDuration);
        textViewWorkoutDuration.getLayoutParams().height = cardSizes.getNameTextHeight();

        ImageView imageViewWorkoutDescription = (ImageView) view.findViewById(R.id.image_view_workout_desc);
        View textViewFreeRunDescription = view.findViewById(R.id.text_view_free_run_desc);

        TextView textViewButton = (TextView) view.findViewById(R.id.textViewSlideButton);
        View viewDetails = view.findViewById(R.id.action_view_workout_details);

        viewDetails.setVisibility(freeRunWorkout ? View.GONE : View.VISIBLE);

        if(!freeRunWorkout) {
            // Here the position is below the workout count, so it indexes the plan directly.
            Workout workout = plan.getWorkout(position);

            // Set workout name

            textViewWorkoutName.setText(UiUtils.capitalizeWords(workout.getName()));

            // Set workout duration
            textViewWorkoutDuration.setText(DurationFormatter.formatMinutesSeconds(workout.getDuration()));
            textViewWorkoutDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, cardSizes.getNameTextSize());

            // Set width of button
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textViewButton.getLayoutParams();

            // Repeat icon and corner tag
            View imageViewRepeat = view.findViewById(R.id.image_view_repeat);
            View imageViewCornerTag = view.findViewById(R.id.image_view_corner_tag);
            View imageViewCornerTagTick = view.findViewById(R.id.image_view_corner_tag_tick);

            int workoutStatus = workout.getWorkoutStatus();
            // Only status 3 takes this branch; every other value gets the default labelled button.
            if (workoutStatus == 3) {
                // Hide text of button, show repeat icon and corner tag, and reduce button width
                textViewButton.setText("");
                // The layout params are changed in place before the view is attached, so the new
                // width applies at its first layout.
                layoutParams.width = cardSizes.getShortButtonWidth();
                imageViewRepeat.setVisibility(View.VISIBLE);
                imageViewCornerTag.setVisibility(View.VISIBLE);
                imageViewCornerTagTick.setVisibility(View.VISIBLE);
            } else {
                // Set button text, hide repeat icon and corner tag, and use full width
                textViewButton.setText(R.string.workout_button_go);
                layoutParams.width = cardSizes.getLongButtonWidth();
                imageViewRepeat.setVisibility(View.GONE);
                imageViewCornerTag.setVisibility(View.GONE);
                imageViewCornerTagTick.setVisibility(View.GONE);
            }

            imageViewWorkoutDescription.setVisibility(View.VISIBLE);
            // The image is chosen by the workout's own index, while the click handlers below use
            // the page position.
            imageViewWorkoutDescription.setImageResource(getWorkoutImageResId(workout.getIndex()));
            textViewFreeRunDescription.setVisibility(View.GONE);

            // Each lambda captures its own position, so each card reports its own page.
            textViewButton.setOnClickListener(textViewButtonView -> onStartClicked(position, textViewButtonView));

            viewDetails.setOnClickListener(viewDetailsView -> onDetailsClicked(position, viewDetailsView));
        } else {
            textViewWorkoutName.setText(R.string.free_run_workout_slide_name);
            textViewWorkoutDuration.setText(R.string.free_run_workout_slide_time);
            // The free-run card uses its own text size dimension instead of the tier-based name
            // size.
            textViewWorkoutDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, cardSizes.getFreeRunTextSize());

            // The free-run card leaves the button text, width and marker icons as inflated.
            textViewButton.setOnClickListener(this::onFreeRunClicked);

            imageViewWorkoutDescription.setVisibility(View.GONE);
            textViewFreeRunDescription.setVisibility(View.VISIBLE);
        }
        return view;
    }


    @Override
    public int getCount() {
        // One more than the workout count, for the trailing free-run card; an empty plan still
        // shows that single card.
        return plan.getWorkoutCount() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the View itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createSlideView(position);
        //noinspection ConstantConditions
        view.setTag(SlideLayout.class.getSimpleName() + position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
