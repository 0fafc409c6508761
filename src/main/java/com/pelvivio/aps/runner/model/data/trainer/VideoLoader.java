/*
 * Opens the trainer_videos.json asset on every call and has Jackson read it as a list of
 * TrainerVideoRes. It returns the first entry whose trainer matches the argument, or null when
 * nothing matches or the read fails with an IOException. The stream is closed in the finally block
 * on every path after a successful open.
 */
package com.pelvivio.aps.runner.model.data.trainer;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

class VideoLoader {

    static private final String TAG = "VideoLoader";


    private final static String JSON_FILE = "trainer_videos.json";


    static TrainerVideoRes loadResource(String trainer) {
        InputStream is = null;
        try {
            is = RunnerAndroidApplication.getInstance().getAssets().open(JSON_FILE);
            ObjectMapper mapper = new ObjectMapper();
            List<TrainerVideoRes> trainers = mapper.readValue(is, mapper.getTypeFactory().constructCollectionType(List.class, TrainerVideoRes.class));
            if (trainers != null && trainers.size() > 0) {
                for (TrainerVideoRes res : trainers) {
                    // Matching uses exact equality, and the first match wins if several entries
                    // share a trainer name.
                    if (res.getTrainer().equals(trainer))
                        return res;
                }
            }

            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                }
        }
    }

}
