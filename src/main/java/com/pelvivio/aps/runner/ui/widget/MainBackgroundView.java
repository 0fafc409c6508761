/*
 * Layout that shows a trainer-specific gradient as its own background and a trainer-specific image
 * in a top-anchored image view. Both drawables are found by name from a trainer id. The
 * application's current trainer is applied at construction and again by refreshTrainerBackground.
 * If either drawable is missing for an id, the default trainer id from string resources is used
 * instead.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

/**
 * 背景layout
 */
public class MainBackgroundView extends RelativeLayout {

    private Context context;
    private ImageViewTopCrop backgroundImage;

    public MainBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        View.inflate(context, R.layout.view_main_bkg, this);

        // The image view comes from the inflated layout, so inflation must run first.
        backgroundImage = (ImageViewTopCrop)findViewById(R.id.image_view_top);

        refreshTrainerBackground();
    }

    public void refreshTrainerBackground(){
        setTrainerId(RunnerAndroidApplication.getInstance().getTrainer().getId());
    }

    /**
     * Both resources must resolve to a non-zero id to be applied. Otherwise nothing is applied,
     * and the call goes back through setTrainerId with the default trainer id.
     */
    public void applyBackground(String trainerId, int bkgResource ){
        int resource =
                context.getResources().getIdentifier(String.format("gradient_background_%s", trainerId), "drawable",
                        context.getPackageName());
        if(resource>0 && bkgResource>0){
            this.setBackgroundResource(resource);
            backgroundImage.setImageResource(bkgResource);
        }else{
            setTrainerId(context.getResources().getString(R.string.default_trainer_id));
        }
    }

    /**
     * Looks up img_main_bkg_ plus the id, and applyBackground then looks up gradient_background_
     * plus the same id; for id abc these are img_main_bkg_abc and gradient_background_abc.
     */
    public void setTrainerId(String trainerId){
        int bkgResource =
                context.getResources().getIdentifier(String.format("img_main_bkg_%s", trainerId), "drawable",
                        context.getPackageName());

        applyBackground(trainerId, bkgResource);
    }

}
