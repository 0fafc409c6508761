/*
 * Adapts TrainerManager's trainers to an InfinitePagerAdapter. getRealCount gives the trainer
 * count, and getRealView fills one ImageView per position with that trainer's background. Each
 * lookup is made against the application's default plan at the moment of the call. initialize
 * refreshes the pages first, then moves the pager to the index of the application's current
 * trainer.
 */
package trainer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.model.data.trainer.TrainerManager;
import com.pelvivio.aps.runner.ui.view.runworkout.ChooseTrainerWidget;
import com.pelvivio.aps.runner.ui.widget.viewpager.InfinitePagerAdapter;
import com.pelvivio.aps.runner.ui.widget.viewpager.InfiniteViewPager;

/**
 * The trainers as pages of ChooseTrainerWidget's InfiniteViewPager: one page per trainer, showing its background.
 */
public class TrainerPagerAdapter extends InfinitePagerAdapter {
    private final Context context;
    private final InfiniteViewPager viewPager;

    public TrainerPagerAdapter(Context context, InfiniteViewPager viewPager, ChooseTrainerWidget.TrainerChangeCallback callback) {
        this.context = context;
        this.viewPager = viewPager;
    }

    /** Shows the app's current trainer. */
    public void initialize() {
        notifyDataSetChanged();
        viewPager.setCurrentItem(RunnerAndroidApplication.getInstance().getTrainer().getIndex());
    }

    public Trainer getTrainer(int position) {
        return TrainerManager.getInstance().getTrainer(position, RunnerAndroidApplication.getInstance().getDefaultPlan());
    }

    @Override
    public int getRealCount() {
        return TrainerManager.getInstance().getCount();
    }

    @Override
    public View getRealView(int position, View convertView, ViewGroup container) {
        // A recycled ImageView is rebound in place. Its scale type and image are both set on every
        // call, so no picture from its earlier position remains.
        ImageView page = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.setImageResource(getTrainer(position).getDrawableBackground());
        return page;
    }
}
