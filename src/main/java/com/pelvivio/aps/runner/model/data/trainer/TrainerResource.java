/*
 * Resolves, for one trainer id, the resource identifiers of its colours, seek bar drawable and
 * theme by naming convention. The constructor does all the lookups once, and the getters only
 * return stored values. Each value is an identifier, not a colour, so callers turn it into a
 * colour through Resources, as Trainer does for the header. A name with no matching resource gives
 * 0.
 */
package com.pelvivio.aps.runner.model.data.trainer;

import android.content.Context;
import android.content.res.Resources;

public class TrainerResource {

	/**
	 * Each field holds a resource identifier found by adding the trainer id to a fixed name, such
	 * as trainer_color_text_abc for id abc.
	 */
	private int colorHighlight;
	private int colorHighlightPressed;
	private int colorText;
	private int colorHeaderBkg;
	private int colorProgressStart;
	private int colorProgressMiddle;
	private int colorProgressEnd;
    private int colorBackgroundStart;
    private int colorBackgroundEnd;
    private int colorTabBkg;
    private int colorChartGoal;
	private int drawableSeekBar;
	private int theme;
	
	public int getColorBackgroundEnd() {
		return colorBackgroundEnd;
	}
	public int getColorBackgroundStart() {
		return colorBackgroundStart;
	}
	public int getColorChartGoal() {
		return colorChartGoal;
	}
	public int getColorHeaderBkg() {
		return colorHeaderBkg;
	}
	public int getColorHighlight() {
		return colorHighlight;
	}
	public int getColorHighlightPressed() {
		return colorHighlightPressed;
	}
	public int getColorProgressEnd() {
		return colorProgressEnd;
	}
	public int getColorProgressMiddle() {
		return colorProgressMiddle;
	}
	public int getColorProgressStart() {
		return colorProgressStart;
	}
	public int getColorTabBkg() {
		return colorTabBkg;
	}
	public int getColorText() {
		return colorText;
	}
	public int getDrawableSeekBar() {
		return drawableSeekBar;
	}
	public int getTheme() {
        return theme;
	}
	
	/**
	 * Colour names take the form trainer_color_<aspect>_<trainerId> in the color type. The tab
	 * background comes from trainer_color_background_tab_ rather than a name matching colorTabBkg,
	 * and the seek bar comes from bkg_trainer_seek_bar_ in drawable.
	 */
	TrainerResource(Context context, String trainerId) {
		colorHighlight = context.getResources().getIdentifier(
				String.format("trainer_color_highlight_%s", new Object[] { trainerId }), "color", context.getPackageName());
		
		colorHighlightPressed = context.getResources().getIdentifier(
				String.format("trainer_color_highlight_pressed_%s", new Object[] { trainerId }), "color", context.getPackageName());
		
		colorText = context.getResources().getIdentifier(
				String.format("trainer_color_text_%s", new Object[] { trainerId }), "color", context.getPackageName());
		
		colorHeaderBkg = context.getResources().getIdentifier(
				String.format("trainer_color_header_bkg_%s", new Object[] { trainerId }), "color", context.getPackageName());
		
		colorProgressStart = context.getResources().getIdentifier(
				String.format("trainer_color_progress_start_%s", new Object[] { trainerId }), "color", context.getPackageName());
		
		colorProgressMiddle = context.getResources().getIdentifier(
				String.format("trainer_color_progress_middle_%s", new Object[] { trainerId }), "color", context.getPackageName());
		
		colorProgressEnd = context.getResources().getIdentifier(
				String.format("trainer_color_progress_end_%s", new Object[] { trainerId }), "color", context.getPackageName());

        colorBackgroundStart = context.getResources().getIdentifier(
                String.format("trainer_color_background_start_%s", new Object[] { trainerId }), "color", context.getPackageName());

        colorBackgroundEnd = context.getResources().getIdentifier(
                String.format("trainer_color_background_end_%s", new Object[] { trainerId }), "color", context.getPackageName());

        colorTabBkg = context.getResources().getIdentifier(
                String.format("trainer_color_background_tab_%s", new Object[] { trainerId }), "color", context.getPackageName());

        colorChartGoal = context.getResources().getIdentifier(
                String.format("trainer_color_chart_goal_%s", new Object[] { trainerId }), "color", context.getPackageName());

		drawableSeekBar = context.getResources().getIdentifier(
				String.format("bkg_trainer_seek_bar_%s", new Object[] { trainerId }), "drawable", context.getPackageName());

        // The style name joins Theme with the id after its first letter is upper-cased, so id abc
        // gives ThemeAbc.
        Resources resources = context.getResources();
        theme = resources.getIdentifier(
                String.format("Theme%s", upperCase(trainerId)), "style", context.getPackageName());
	}

    /**
     * Upper-cases only the first character and leaves the rest as it is, so aBC becomes ABC; the
     * value must be non-empty, since substring(0,1) fails on an empty string.
     */
    public String upperCase(String value) {
        return value.substring(0,1).toUpperCase() + value.substring(1);
    }

}
