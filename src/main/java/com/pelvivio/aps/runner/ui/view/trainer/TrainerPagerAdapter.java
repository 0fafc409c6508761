/*
 * Feeds trainer cards to a ViewPager in a looping order and reports which trainer is focused or
 * tapped. The constructor builds the order once, starting from the application's current trainer,
 * and pads it with a copy at each end. The adapter also listens to its own pager, so when a swipe
 * settles on a copy it jumps to the real page without animation. Card fragments are created lazily
 * and cached in an array indexed like the list, and their taps are forwarded to the
 * TrainerPageListener.
 */
package com.pelvivio.aps.runner.ui.view.trainer;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.model.data.trainer.TrainerManager;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentPagerAdapter;

public class TrainerPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * The last page reported by onPageSelected. onPageScrollStateChanged reads it to spot the end
     * copies.
     */
    private int currentPosition = 0;
    /**
     * One slot per list entry, filled by getItem or instantiateItem. Slots for pages that were
     * never created stay null.
     */
    private TrainerCardFragment[] fragments;
    private List trainers;

    private ViewPager viewPager;

    private TrainerPageListener listener;
    private boolean settingsMode = false;

    public TrainerPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, TrainerPageListener listener, boolean settingsMode) {
        super(fragmentManager);
        this.settingsMode = settingsMode;

        this.viewPager = viewPager;
        this.listener = listener;

        trainers = new ArrayList();

        TrainerManager trainerManager = TrainerManager.getInstance();
        Trainer selected = RunnerAndroidApplication.getInstance().getTrainer();
        int count = trainerManager.getUnlockedCount();

        // The selected trainer and the ones after it come first, the earlier ones follow
        int position = 0;

        // Needs at least one unlocked trainer and a non-null current trainer, because the loop
        // dereferences selected and the wrap step below reads the last element.
        for(int i = 0; i < count; i++) {
            Trainer trainer = trainerManager.getUnlockedTrainer(i, null);

            if(trainer.getId().equals(selected.getId())) {
                position = 0;
            }

            // Example with unlocked A, B, C, D and C selected: A and B go in at 0 and 1, C resets
            // position and goes in at 0, and D goes in at 1, giving C, D, A, B. If no trainer
            // matches, the original order stays.
            trainers.add(position, trainer);
            position++;
        }

        // Copies of the last and first trainers at the ends let the pager wrap around
        trainers.add(0, trainers.get(trainers.size() - 1));
        // After the insert above, index 1 is the real first trainer. Continuing the example gives
        // B, C, D, A, B, C, which is six pages.
        trainers.add(trainers.get(1));

        fragments = new TrainerCardFragment[trainers.size()];
    }

    private void notifyTrainerTapped(Trainer trainer) {
        if(listener != null) {
            listener.onTrainerTapped(trainer);
        }
    }

    public void fadeInFragments() {
        for(int i = 0; i < fragments.length; i++) {
            if(fragments[i] == null) {
                // Stops at the first empty slot, so cards after a page that was never created are
                // not faded in.
                break;
            }

            fragments[i].animateContent(true);
        }
    }

    @Override
    public int getCount() {
        return trainers.size();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        if(i == ViewPager.SCROLL_STATE_IDLE) {
            if(currentPosition == 0) {
                // Acts only once the swipe has settled. With B, C, D, A, B, C, resting on page 0
                // jumps to page 4 and resting on page 5 jumps to page 1, both without animation,
                // so the loop looks seamless.
                viewPager.setCurrentItem(trainers.size() - 2, false);
            } else if(currentPosition == trainers.size() - 1) {
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // Nothing to do
    }

    @Override
    public void onPageSelected(int i) {
        currentPosition = i;

        // Don't notify the listener if the current selected trainer is the first or the last one
        if(i == 0 || i == (trainers.size() - 1)) {
            return;
        }

        if(listener != null) {
            listener.onTrainerFocused((Trainer) trainers.get(i));
        }
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager has no fragment for the
        // position, so the array keeps one card per page.
        if(fragments[position] == null) {
            TrainerCardFragment fragment = TrainerCardFragment.newInstance(((Trainer) trainers.get(position)).getId(), settingsMode);
            fragment.setOnTrainerSelectedListener((trainer) -> notifyTrainerTapped(trainer));
            fragments[position] = fragment;
        }

        return fragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Restored fragments skip getItem, so the listener and cache are set here as well
        TrainerCardFragment fragment = (TrainerCardFragment) super.instantiateItem(container, position);
        fragment.setOnTrainerSelectedListener((trainer) -> notifyTrainerTapped(trainer));
        fragments[position] = fragment;
        return fragment;
    }

    public int getSelectedIndex() {
        Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();

        // Starts at 1 to skip the leading copy. With the construction order, the current trainer
        // sits at index 1 whenever it is unlocked. If it is not found, the method falls back to 1,
        // the first real page.
        for(int i = 1; i < trainers.size(); i++) {
            if(trainer.getId().equals(((Trainer) trainers.get(i)).getId())) {
                return i;
            }
        }

        return 1;
    }

    /**
     * onTrainerFocused fires when a real page is selected. onTrainerTapped fires when a card's
     * button is used outside settings mode.
     */
    interface TrainerPageListener {
        void onTrainerFocused(Trainer trainer);
        void onTrainerTapped(Trainer trainer);
    }
}
