/*
 * Connection-lost panel with a reload button and a row of progress children animated by a
 * repeating pulse. show makes the panel visible, attaches the reload listener and starts the pulse
 * at most once per run. hide makes the panel gone, and stop clears every pending callback on the
 * view's handler. The pulse runnable reposts itself every 320 ms. On each tick one child rises to
 * 0.9 alpha while the others fall back to a fixed alpha for their position.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvivio.aps.tenk.R;

public class LoseConnectionView extends LinearLayout {

    private View reloadButton;

    private PulseRunnable pulseRunner;

    /**
     * Resting alpha per child, indexed by child position in PulseRunnable.
     */
    private static final float[] pulseAlphas = new float[] {0.2f, 0.4f, 0.6f};

    private Handler handler;

    /**
     * True while the pulse is scheduled; it keeps show from posting a second self-reposting chain
     * of the same runnable.
     */
    private boolean running;


    public LoseConnectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoseConnectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.layout_lose_connection, this);

        reloadButton = findViewById(R.id.button_reload);
        // Created on the constructing thread's looper, so the pulse runs on that thread.
        handler = new Handler();
        running = false;

        // Children of the progress group are captured once here; children added later are not
        // animated.
        ViewGroup view = findViewById(R.id.view_progress);
        int count = view.getChildCount();
        View[] views = new View[count];
        for (int i = 0; i < count; i++) {
            views[i] = view.getChildAt(i);
        }

        pulseRunner = new PulseRunnable(views, handler);
    }

    static float[] getPulseAlphas() {
        return pulseAlphas;
    }

    public void stop() {
        handler.removeCallbacks(pulseRunner);
        // removeCallbacksAndMessages(null) clears every pending callback and message on this
        // handler, the pulse included.
        handler.removeCallbacksAndMessages(null);
        running = false;
    }

    public void hide() {
        setVisibility(View.GONE);
        stop();
    }

    /**
     * A null listener keeps any listener set by an earlier call.
     */
    public void show(OnClickListener onReloadListener) {
        if (onReloadListener != null) {
            reloadButton.setOnClickListener(onReloadListener);
        }

        setVisibility(View.VISIBLE);

        if (!running) {
            handler.post(pulseRunner);
            running = true;
        }
    }

    class PulseRunnable implements Runnable {
        private View[] views;
        private int index;
        private Handler handler;

        PulseRunnable(View[] views, Handler handler) {
            this.views = views;
            this.index = 0;
            this.handler = handler;
        }

        @Override
        public void run() {
            int len = views.length;
            for (int i = 0; i < len; i++) {
                // Example with three children: tick 1 gives 0.9, 0.4, 0.6; tick 2 gives 0.2, 0.9,
                // 0.6; tick 3 gives 0.2, 0.4, 0.9; then index wraps to 0.
                if (i == index) {
                    views[i].setAlpha(0.9f);
                } else {
                    views[i].setAlpha(pulseAlphas[i]);
                }
            }
            index++;
            if (index >= views.length) {
                index = 0;
            }
            // Reposting itself keeps the animation going until stop removes it.
            handler.postDelayed(this, 320);
        }
    }
}
