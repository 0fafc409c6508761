/*
 * Picks a random raw audio resource for a given coaching cue, for one trainer. The int constants
 * are positions in mVoiceTrackTypes and in mVoiceTracks, so a constant, its XML key name and its
 * list of resource ids all share one index. The first call to getRandomVoiceTrackForType runs
 * loadVoiceTracks, which locates the trainer's XML resource and has loadVoiceTracksFromXml fill
 * one list per cue. Later calls reuse those lists.
 */
package com.pelvivio.aps.runner.model.data.trainer;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TrainerVoice {

	/**
	 * Each value must equal the position of its name in mVoiceTrackTypes, so both must keep the
	 * same order. For example, VOICE_TRACK_TYPE_JOG is 2 and "audioJog" is the third name.
	 */
	public static final int VOICE_TRACK_TYPE_WARMUP = 0;
	public static final int VOICE_TRACK_TYPE_WALK = 1;
	public static final int VOICE_TRACK_TYPE_JOG = 2;
	public static final int VOICE_TRACK_TYPE_RUN = 3;
	public static final int VOICE_TRACK_TYPE_COOLDOWN = 4;
	public static final int VOICE_TRACK_TYPE_TEMPORUN = 5;
	public static final int VOICE_TRACK_TYPE_STEADY_RUN = 6;
	public static final int VOICE_TRACK_TYPE_FAST_RUN = 7;
	public static final int VOICE_TRACK_TYPE_WARMUP_WALK = 8;
	public static final int VOICE_TRACK_TYPE_COOLDOWN_WALK = 9;
	public static final int VOICE_TRACK_TYPE_HALFWAY = 10;
	public static final int VOICE_TRACK_TYPE_INTRODUCTION = 11;
	public static final int VOICE_TRACK_TYPE_ENCOURAGE = 12;
	public static final int VOICE_TRACK_TYPE_MOTIVATE = 13;
	public static final int VOICE_TRACK_TYPE_COMPLETE = 14;
	public static final int VOICE_TRACK_TYPE_INTRODUCTION_STEADY_RUN = 15;
	public static final int VOICE_TRACK_TYPE_INTRODUCTION_TEMPO_RUN = 16;
	public static final int VOICE_TRACK_TYPE_INTRODUCTION_FAST_RUN = 17;
	public static final int VOICE_TRACK_TYPE_GETREADY = 18;
	public static final int VOICE_TRACK_TYPE_W1D1 = 19;
	public static final int VOICE_TRACK_TYPE_W1D2 = 20;
	public static final int VOICE_TRACK_TYPE_W1D3 = 21;
	public static final int VOICE_TRACK_TYPE_W2D1 = 22;
	public static final int VOICE_TRACK_TYPE_W2D2 = 23;
	public static final int VOICE_TRACK_TYPE_W2D3 = 24;
	public static final int VOICE_TRACK_TYPE_W3D1 = 25;
	public static final int VOICE_TRACK_TYPE_W3D2 = 26;
	public static final int VOICE_TRACK_TYPE_W3D3 = 27;
	public static final int VOICE_TRACK_TYPE_W4D1 = 28;
	public static final int VOICE_TRACK_TYPE_W4D2 = 29;
	public static final int VOICE_TRACK_TYPE_W4D3 = 30;
	public static final int VOICE_TRACK_TYPE_W5D1 = 31;
	public static final int VOICE_TRACK_TYPE_W5D2 = 32;
	public static final int VOICE_TRACK_TYPE_W5D3 = 33;
	public static final int VOICE_TRACK_TYPE_W6D1 = 34;
	public static final int VOICE_TRACK_TYPE_W6D2 = 35;
	public static final int VOICE_TRACK_TYPE_W6D3 = 36;
	public static final int VOICE_TRACK_TYPE_W7D1 = 37;
	public static final int VOICE_TRACK_TYPE_W7D2 = 38;
	public static final int VOICE_TRACK_TYPE_W7D3 = 39;
	public static final int VOICE_TRACK_TYPE_W8D1 = 40;
	public static final int VOICE_TRACK_TYPE_W8D2 = 41;
	public static final int VOICE_TRACK_TYPE_W8D3 = 42;
	public static final int VOICE_TRACK_TYPE_W9D1 = 43;
	public static final int VOICE_TRACK_TYPE_W9D2 = 44;
	public static final int VOICE_TRACK_TYPE_W9D3 = 45;
	public static final int VOICE_TRACK_FREE_RUN_RUN = 46;
	

	private static final String TAG = TrainerVoice.class.getSimpleName();

	/**
	 * The context is used both to look resources up by name and to supply the package name for
	 * those lookups.
	 */
	private Context mContext;
	/**
	 * The trainer id becomes the suffix of the XML resource name, as in trainer_voice_<id>.
	 */
	private String mTrainerId;

	/**
	 * The outer index is a cue constant, and each inner list holds raw resource ids in the order
	 * they appear in the XML. Duplicates are kept, which makes a repeated entry proportionally
	 * more likely to be picked.
	 */
	private ArrayList<ArrayList<Integer>> mVoiceTracks;
	/**
	 * This flag makes the XML get parsed at most once per instance.
	 */
	private boolean mLoadedVoiceTracks;
	
	private final Random mRandom = new Random();
	
	/**
	 * These names are matched exactly against the text of <key> elements in the trainer XML. Their
	 * order defines the constant values above.
	 */
	private final String[] mVoiceTrackTypes = {
		"audioWarmup",
		"audioWalk",
		"audioJog",
		"audioRun",
		"audioCooldown",
		"audioTempoRun",
		"audioSteadyRun",
		"audioFastRun",
		"audioWarmupWalk",
		"audioCooldownWalk",
		"audioHalfway",
		"audioIntroduction",
		"audioEncourage",
		"audioMotivate",
		"audioComplete",
		"audioIntroSteadyRun",
		"audioIntroTempoRun",
		"audioIntroFastRun",
		"audioGetReady",
		"audioW1D1",
		"audioW1D2",
		"audioW1D3", 
		"audioW2D1",
		"audioW2D2",
		"audioW2D3",
		"audioW3D1",
		"audioW3D2",
		"audioW3D3",
		"audioW4D1",
		"audioW4D2",
		"audioW4D3",
		"audioW5D1",
		"audioW5D2",
		"audioW5D3",
		"audioW6D1",
		"audioW6D2",
		"audioW6D3",
		"audioW7D1",
		"audioW7D2",
		"audioW7D3",
		"audioW8D1",
		"audioW8D2",
		"audioW8D3",
		"audioW9D1",
		"audioW9D2",
		"audioW9D3",
		"audioFreeRunRun"
		};

	/**
	 * This is a linear, case-sensitive search that returns the name's position, or -1 when no name
	 * matches. The type argument must not be null, because equals is called on it.
	 */
	private int getIndexOfType(String type) {
		for(int i = 0; i < mVoiceTrackTypes.length; i++) {
			if(type.equals(mVoiceTrackTypes[i])) {
				return i;
			}
		}
		return -1;
	}
	
	private void loadVoiceTracks() {
		if(mLoadedVoiceTracks) {
			return;
		}
		
		mLoadedVoiceTracks = false;
		mVoiceTracks = new ArrayList<ArrayList<Integer>>();
		
		// One empty list is created per cue before parsing, so the parser can add by index. A cue
		// with no entries in the XML ends up with an empty list.
		for(int i = 0; i < mVoiceTrackTypes.length; i++) {
			mVoiceTracks.add(new ArrayList<Integer>());
		}
		
		// The resource is found by name in the app's own package. For a trainer id "abc", the
		// lookup is for xml/trainer_voice_abc.
		int id = mContext.getResources().getIdentifier("xml/trainer_voice_" + mTrainerId, null, mContext.getPackageName());
		loadVoiceTracksFromXml(id);

		for(int i = 0; i < mVoiceTrackTypes.length; i++) {
			int voice_num = mVoiceTracks.get(i).size();
			String type = mVoiceTrackTypes[i];
		}
		
		// The flag is set only after parsing has run, so the early return above skips later loads.
		mLoadedVoiceTracks = true;
	}

	/**
	 * Walks the pull-parser events with a flat state machine. A start tag records its name, but
	 * only if it is key or string, together with its depth. Text under a depth-2 <key> becomes the
	 * current cue name. Text under a depth-3 <string> is turned into a raw resource id and
	 * appended to the list for the most recent key. Each string is therefore filed under the
	 * closest key before it.
	 */
	private void loadVoiceTracksFromXml(int id) {
		XmlResourceParser parser = mContext.getResources().getXml(id);
		Resources res = mContext.getResources();

		try {
			String current_element = null;
			String current_key = null;
			int current_depth = 0;
			// The loop begins with the parser's current event and advances only at the bottom, so
			// each event is examined exactly once.
			while(parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if(parser.getEventType() == XmlPullParser.START_TAG) {
					
					current_element = parser.getName();
					current_depth = parser.getDepth();
					// Any other element clears current_element, so its text is ignored even when
					// it is nested inside a key's value.
					if(current_element.equals("key") || current_element.equals("string")) {
						//just parse the name
					} else {
						current_element = null;
					}
					
				} else if (parser.getEventType() == XmlPullParser.END_TAG) {
					
				} else if (parser.getEventType() == XmlPullParser.TEXT) {
					if(current_element != null && current_element.equals("key")) {
						if(current_depth == 2) {
							current_key = parser.getText();
						}
					} else if(current_element != null && current_element.equals("string")) {
						// Depth 3 means the string sits inside an element that is a sibling of the
						// key, such as a container directly after it.
						if(current_depth == 3) {
							String text = parser.getText();

							// The text is taken as a raw resource name. For example, "walk_01" is
							// looked up as raw/walk_01.
							int voice_resource = res.getIdentifier("raw/" + text, null, mContext.getPackageName());
							
							int voice_index = getIndexOfType(current_key);
							
							mVoiceTracks.get(voice_index).add(voice_resource);
						}
					}
				}

				parser.next();
			}

			parser.close();
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * The constructor only stores its inputs; no resources are read until the first track is
	 * requested.
	 */
	TrainerVoice(Context context, String trainer_id) {
		mContext = context;
		mTrainerId = trainer_id;
		mLoadedVoiceTracks = false;
		mVoiceTracks = new ArrayList<ArrayList<Integer>>();
	}
	
	/**
	 * The type must be one of the constants above. The pick is uniform: with 3 tracks, nextInt(3)
	 * returns an index from 0 to 2. The list must not be empty, because Random.nextInt needs a
	 * positive bound.
	 */
	int getRandomVoiceTrackForType(int type) {
		loadVoiceTracks();
		ArrayList<Integer> tracks = mVoiceTracks.get(type);
		int num_tracks = tracks.size();
		return tracks.get(mRandom.nextInt(num_tracks));
	}
}
