/*
 * Maps the four general voice-track type constants to raw audio resource names and resolves those
 * names to resource ids at run time.
 */
package com.pelvivio.aps.runner.model.data.plan;

import android.content.Context;
import android.util.SparseArray;

public class GeneralVoice {
    public static final int VOICE_TRACK_TYPE_PACE_DESCRIPTION = 1;
    public static final int VOICE_TRACK_TYPE_FAST_RUN_DESCRIPTION = 2;
    public static final int VOICE_TRACK_TYPE_TEMPO_RUN_DESCRIPTION = 3;
    public static final int VOICE_TRACK_TYPE_STEADY_DESCRIPTION = 4;
    public static final SparseArray<String> voiceMap = new SparseArray<String>();

    static {
        voiceMap.put(VOICE_TRACK_TYPE_PACE_DESCRIPTION, "pace_descr");
        voiceMap.put(VOICE_TRACK_TYPE_FAST_RUN_DESCRIPTION, "fast_run_descr");
        voiceMap.put(VOICE_TRACK_TYPE_TEMPO_RUN_DESCRIPTION, "tempo_run_descr");
        voiceMap.put(VOICE_TRACK_TYPE_STEADY_DESCRIPTION, "steady_run_descr");
    }

    /**
     * Returns -1 for a type missing from voiceMap. Otherwise it builds a name such as
     * raw/audio_general_tempo_run_descr for type 3 and looks it up in the app's package, where
     * Resources.getIdentifier gives 0 if no such resource exists.
     */
    public static int getVoiceTrackForType(Context context, int type) {
        String voiceType = voiceMap.get(type);
        if (voiceType == null) {
            return -1;
        }

        return context.getResources().getIdentifier("raw/audio_general_" + voiceType, null, context.getPackageName());
    }
}
