/*
 * Computes once, for a Context, the pixel sizes the workout cards use: card height, name text size
 * and height, button widths and free-run text size. The constructor subtracts the fixed screen
 * parts from the screen height and picks a card height tier from the space left. The getters then
 * return the stored values unchanged.
 */
package app.ui.workout;

import android.content.Context;
import android.content.res.Resources;

import app.ui.UiUtils;
import app.utils.DensityUtils;
import com.pelvivio.aps.tenk.R;

import java.util.HashMap;
import java.util.Map;

class CardSizes {
    private int longButtonWidth = 0;
    private int shortButtonWidth = 0;
    private int cardHeight = 0;
    private float freeRunTextSize = 0;
    private float nameTextSize = 0;
    private int nameTextHeight = 0;

    CardSizes(Context context) {
        Resources resources = context.getResources();

        // Vertical space left for a card after the status bar, title, progress bar and trainer
        // area; the trainer height depends on whether the compact layout applies.
        int remainingHeight = DensityUtils.getScreenHeight()
                - resources.getDimensionPixelSize(R.dimen.status_bar_height)
                - resources.getDimensionPixelSize(R.dimen.choose_workout_title_height)
                - resources.getDimensionPixelSize(R.dimen.choose_workout_progress_bar_height)
                - resources.getDimensionPixelSize(UiUtils.isCompactLayout(context) ? R.dimen.choose_workout_trainer_height_low : R.dimen.choose_workout_trainer_height);

        int regularHeight = resources.getDimensionPixelSize(R.dimen.choose_workout_card_max_height);
        int minHeight = resources.getDimensionPixelSize(R.dimen.choose_workout_card_min_height);
        int largeHeight = resources.getDimensionPixelSize(R.dimen.choose_workout_card_min_height);

        // Screen and card size details; collected but not used further
        Map<String, String> heightMap = new HashMap<>();
        heightMap.put("Height", String.valueOf(DensityUtils.getScreenHeight()));
        heightMap.put("Width", String.valueOf(DensityUtils.getScreenWidth()));
        boolean largeFont = false;

        // Example: with a regular height of 500 and a minimum of 400, a remainder of 600 gives the
        // regular height and 450 gives the minimum. Exactly 400 or less falls through to the last
        // branch, because the middle test is strict, and that branch sets largeFont and uses
        // largeHeight.
        if(remainingHeight>=regularHeight) {
            heightMap.put("Card_Size", "Normal");
            cardHeight = regularHeight;
        } else if(remainingHeight>minHeight) {
            heightMap.put("Card_Size", "Small");
            cardHeight = minHeight;
        }else {
            largeFont = true;
            cardHeight = largeHeight;
            if(remainingHeight<largeHeight) {
                heightMap.put("Card_Size", "UnFixed");
            } else {
                heightMap.put("Card_Size", "Fixed");
            }
        }
        // largeFont switches both the name text size and the name text height to their fixed
        // variants. getDimension keeps fractional pixels for text sizes, while layout sizes use
        // getDimensionPixelSize for whole pixels.
        nameTextSize = resources.getDimension(largeFont?R.dimen.choose_workout_name_text_fixed:R.dimen.choose_workout_name_text);
        nameTextHeight = resources.getDimensionPixelSize(largeFont?R.dimen.choose_workout_name_text_height_fixed:R.dimen.choose_workout_name_text_height);
        longButtonWidth = resources.getDimensionPixelSize(R.dimen.choose_workout_button_long);
        shortButtonWidth = resources.getDimensionPixelSize(R.dimen.choose_workout_button_short);
        freeRunTextSize = resources.getDimension(R.dimen.choose_workout_name_text_free_run);

    }

    int getLongButtonWidth() {
        return longButtonWidth;
    }

    int getShortButtonWidth() {
        return shortButtonWidth;
    }

    int getCardHeight() {
        return cardHeight;
    }

    float getFreeRunTextSize() {
        return freeRunTextSize;
    }

    int getNameTextHeight() {
        return nameTextHeight;
    }

    float getNameTextSize() {
        return nameTextSize;
    }
}
