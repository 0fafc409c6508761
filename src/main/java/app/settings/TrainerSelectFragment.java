/*
 * Shows the unlocked trainers as a list and marks the current one with a tick tinted in that
 * trainer's header color. Tapping a row does four things: it sets the trainer on the action bar
 * and the activity background, redraws the list, plays a voice sample, and saves the trainer's id
 * in default shared preferences. The fragment and its inner adapter share selectedIndex, which is
 * compared against row positions. onCreateView creates the adapter before onResume and
 * applyTrainer use it. onPause releases the volume controller that onItemClick plays through.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.ui2.BaseFragment;
import app.utils.BitmapTinter;
import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.model.data.trainer.TrainerManager;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;
import androidx.core.content.ContextCompat;

public class TrainerSelectFragment extends BaseFragment {
    private TrainerAdapter adapter;
    private TransparentActionBar actionBar;

    private TrainerManager trainerManager;
    /**
     * Row position that gets the tick, taken from the application trainer's index and replaced on
     * each tap.
     */
    private int selectedIndex;

    private float baseline;
    private float gravity;
    private float gravityScale;

    private int lastIndex;
    private String lastTrainerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        View result = inflater.inflate(R.layout.select_trainer_layout, parent, false);

        baseline = 0.0f;
        gravity = SensorManager.GRAVITY_EARTH;
        gravityScale = SensorManager.GRAVITY_EARTH;

        trainerManager = TrainerManager.getInstance();

        // Read before the adapter is attached, so the first layout pass already ticks the current
        // trainer.
        selectedIndex = ((RunnerAndroidApplication)getActivity().getApplication()).getTrainer().getIndex();

        ListView listViewTrainer = (ListView) result.findViewById(R.id.listViewSelectTrainer);
        // The adapter is assigned to the field inside the call because refresh and applyTrainer
        // reach it through the field; it also acts as the click listener.
        listViewTrainer.setAdapter(adapter = new TrainerAdapter(getActivity()));
        listViewTrainer.setOnItemClickListener(adapter);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        String trainerId= sharedPref.getString("settings_trainer", getResources().getString(R.string.default_trainer_id));

        lastIndex=-1;
        lastTrainerId=new String();

        return result;
    }

    /**
     * Releases the application's volume controller, the same one onItemClick plays voice samples
     * through.
     */
    @Override
    public void onPause() {
        ((RunnerAndroidApplication)getActivity().getApplication()).getVolumeController().release();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action bar is looked up again on every resume and may be null; in that case neither
        // the title, the back handler nor the trainer styling is applied.
        actionBar = getActivity().findViewById(R.id.transparentActionBar);

        if (actionBar != null) {
            actionBar.setCenterText(R.string.settings_trainer);

            actionBar.setOnBackClickListener(this::onBackClicked);

            // Must stay inside the null check, because applyTrainer calls setTrainer on actionBar.
            applyTrainer(RunnerAndroidApplication.getInstance().getTrainer());
        }

        // Re-read on every resume so the tick follows the application's current trainer, not only
        // the value seen at creation.
        selectedIndex = ((RunnerAndroidApplication)getActivity().getApplication()).getTrainer().getIndex();
        adapter.notifyDataSetChanged();

    }

    /**
     * Clears the trainer styling before dispatching back, so it does not carry over to the
     * previous screen.
     */
    private void onBackClicked(View view) {
        leaveSelection();
        requireActivity().getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Reverses applyTrainer by resetting the action bar and passing a null trainer as the activity
     * background; this needs actionBar set.
     */
    private void leaveSelection() {
        actionBar.resetTrainer();
        if (getActivity() instanceof RunnerCompatBaseActivity) {
            ((RunnerCompatBaseActivity)getActivity()).setTrainerBackground(null);
        }
    }

    /**
     * Needs a non-null actionBar and an existing adapter; the background step only runs when the
     * host is a RunnerCompatBaseActivity.
     */
    private void applyTrainer(Trainer trainer) {
        actionBar.setTrainer(trainer);

        if (getActivity() instanceof RunnerCompatBaseActivity) {
            ((RunnerCompatBaseActivity)getActivity()).setTrainerBackground(trainer);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        ImageView avatar;
        TextView title;
        TextView intro;
        ImageView checkedIcon;
    }

    private class TrainerAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * Built from the enclosing fragment's activity when the adapter is constructed, so the
         * adapter must be created while the fragment is attached.
         */
        private final LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public TrainerAdapter(Context context) {
        }

        /**
         * Notifies through the fragment's adapter field, which is null until the assignment in
         * onCreateView completes.
         */
        private void refresh() {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // No rows until onCreateView has set the manager.
            if(trainerManager == null)
                return 0;

            return trainerManager.getUnlockedCount();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; getView and onItemClick fetch the trainer by that
            // position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A fresh row is inflated and its holder stored in the tag; a recycled row reuses the
            // holder already there.
            if(itemView == null) {
                itemView = inflater.inflate(R.layout.select_trainer_item_layout, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.avatar = (ImageView) itemView.findViewById(R.id.imageViewTrainerAvatar);
                viewHolder.title = (TextView) itemView.findViewById(R.id.textViewTrainerTitle);
                viewHolder.intro = (TextView) itemView.findViewById(R.id.textViewTrainerIntro);
                viewHolder.checkedIcon = (ImageView) itemView.findViewById(R.id.imageViewTrainerChecked);
                itemView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) itemView.getTag();
            }

            // Avatar, name and intro come from the unlocked trainer at this position, resolved
            // through its named resources.
            Trainer trainer = trainerManager.getUnlockedTrainer(position, null);
            viewHolder.avatar.setImageResource(trainer.getResourceId("drawable/select_trainer"));
            viewHolder.title.setText(trainer.getResourceId("string/trainer_name"));
            viewHolder.intro.setText(trainer.getResourceId("string/trainer_intro"));
            // INVISIBLE, unlike GONE, keeps the icon's space, so rows line up whether or not they
            // are ticked.
            viewHolder.checkedIcon.setVisibility(selectedIndex != position ? View.INVISIBLE : View.VISIBLE);

            // Only the selected row is tinted; for example, with selectedIndex 2, row 2 gets the
            // header-colored tick and every other row's tick stays hidden.
            if (selectedIndex == position) {
                // Tint the tick with the trainer's header color
                int color = trainer.getTrainerResource().getColorHeaderBkg();
                // getColorHeaderBkg gives a color resource id, which is turned into an ARGB value
                // here.
                int trainerColor = ContextCompat.getColor(getContext(), color);
                BitmapTinter.applyTint(BitmapFactory.decodeResource(TrainerSelectFragment.this.getResources(), R.drawable.ic_tick_base), viewHolder.checkedIcon, trainerColor);
            }

            return itemView;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
            // Selection is updated before applyTrainer and refresh redraw, so the tick moves to
            // the tapped row.
            selectedIndex = position;
            Trainer selectedTrainer = trainerManager.getUnlockedTrainer(selectedIndex, null);

            applyTrainer(selectedTrainer);
            refresh();

            // Play a voice sample of the selected trainer
            ((RunnerAndroidApplication)getActivity().getApplication()).getVolumeController().release();
            ((RunnerAndroidApplication)getActivity().getApplication()).getVolumeController().play(getActivity(), selectedTrainer.getRandomVoiceTrackForType(11));

            // Saves under the same key onCreateView reads; commit writes synchronously before
            // returning.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

            if (sharedPref != null) {
                SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

                sharedPrefEditor.putString("settings_trainer", selectedTrainer.getId());
                sharedPrefEditor.commit();
            }
        }
    }

}
