/*
 * Loads a trainer's workout comments lazily from an XML resource named by the trainer id and the
 * training plan id, and maps a comment level plus a workout index to a position in that list. The
 * first getCommentForWorkout call triggers loadComments, which parses the file once and marks
 * loading done whether or not anything was found. Order in the XML matters: general comments sit
 * at positions 0 to 2, and workout-specific ones follow from position 3.
 */
package com.pelvivio.aps.runner.model.data.trainer;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TrainerComments {
    private static final String TAG = TrainerComments.class.getSimpleName();

    private Context mContext;

    private String mTrainerId;

    private String mTrainingPlanId;

    /**
     * Set after the first load attempt, so later calls never parse again, even when nothing was
     * loaded.
     */
    private boolean mLoadedComments;

    /** The loaded collection comments */
    private ArrayList<String> mComments;

    TrainerComments(Context context, String trainerId, String trainingPlanId) {
        mContext = context;
        mTrainerId = trainerId;
        mTrainingPlanId = trainingPlanId;
        mLoadedComments = false;
        mComments = new ArrayList<String>();
    }

    private void loadComments() {
        if (mLoadedComments) {
            // Already loaded
            return;
        }
        int commentResId;

        // Without a plan id no file is looked up and the list stays empty; for trainer abc and
        // plan p1 the resource is xml/trainer_comments_abc_p1.
        if (mTrainingPlanId != null) {
            // Try to load trainer comments file with the name of: trainer_comments_<trainerId>_<trainingPlanId>.xml
            commentResId = mContext.getResources().getIdentifier(
                "xml/trainer_comments_" + mTrainerId + "_" + mTrainingPlanId, null, mContext.getPackageName());
            loadCommentsFromXml(commentResId);
        }

        mLoadedComments = true;
    }
    private void loadCommentsFromXml(int commentResId) {
        // getIdentifier returns 0 for a missing resource, so a missing file leaves the list empty.
        if (commentResId == 0) {
            return;
        }
        XmlResourceParser xml = mContext.getResources().getXml(commentResId);
        int eventType;
        int depth;
        String tag;
        boolean expectString = false;
        try {
            while (xml.getEventType() != XmlPullParser.END_DOCUMENT) {
                eventType = xml.getEventType();
                if (eventType == XmlPullParser.START_TAG) {
                    tag = xml.getName();
                    depth = xml.getDepth();
                    // Only the text of string elements at depth 2, the root's direct children, is
                    // collected, in document order; any other start tag stops collection until the
                    // next such string element.
                    if (tag.equals("string")) {
                        if (depth == 2) {
                            // Each comment is an XML child of the <resources> element
                            expectString = true;
                        }
                    } else {
                        expectString = false;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                } else if (eventType == XmlPullParser.TEXT) {
                    if (expectString) {
                        String s = xml.getText();
                        mComments.add(s);
                    }
                }
                xml.next();
            }
            xml.close(); // done Parsing Xml file..
        } catch (XmlPullParserException ex) {
            // comments stay as far as they were parsed
        } catch (IOException ex) {
            // comments stay as far as they were parsed
        }
    }

    /**
     * Level 4 or above maps to index 2, levels 2 and 3 to index 1, level 1 to index 0, and level 0
     * or below to 3 plus the workout index; for example, level 0 with workout 5 reads index 8.
     * That index must exist in the loaded list.
     */
    String getCommentForWorkout(int workoutIndex, int commentLevel) {
        loadComments();
        int commentIndex = commentLevel;
        if (commentLevel < 4) {
            if (commentLevel >= 2) {
                commentIndex = 1;
            } else if (commentLevel >= 1) {
                commentIndex = 0;
            } else {
                // workout-specific comments follow the three general ones
                commentIndex = 3 + workoutIndex;
            }
        } else {
            commentIndex = 2;
        }

        return mComments.get(commentIndex);
    }

}
