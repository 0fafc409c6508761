/*
 * Builds one training plan from parallel resource arrays picked by a single index, then fills its
 * workout list by walking a plist-style XML resource whose name is formed from the plan id. Each
 * workout loads its saved results from internal storage as soon as it is created. The completion
 * queries then scan those workouts and their runs for status 3 and completion dates. The schedule
 * is a second XML resource, parsed on the first getSchedule call and cached in mSchedule.
 */
package com.pelvivio.aps.runner.model.data.plan;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.pelvivio.aps.tenk.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TrainingPlan 
{
	/**
	 * 7*24*60*60*1000 = 604,800,000, which still fits in an int, so the int product does not
	 * overflow before it is widened to long.
	 */
	private static final long MILLISECONDS_PER_WEEK = 7 * 24 * 60 * 60 * 1000;
	
	@SuppressWarnings(value={"unused"})
	private static final String TAG = 
			TrainingPlan.class.getSimpleName();
	
	private int mIndex;		// position of this plan in the plan resource arrays
	private String mId; 
	private String mName;
	private String mDescription;
	private String mGoalLabel;
	private double mGoalDistance;
	private int mUniqueId;
	private ArrayList<Workout> mWorkouts;
	
	private Schedule mSchedule;
	
	/**
	 * index must be valid in all six arrays, because they are read in parallel; a missing entry
	 * throws ArrayIndexOutOfBoundsException.
	 */
	protected TrainingPlan(final Context ctx, int index)
	{
		mIndex = index;
		mWorkouts = new ArrayList<Workout>();
		mSchedule = null;
		Resources res = ctx.getResources();
		
		String[] trainingPlansIds = res.getStringArray(R.array.training_plans_id);
		String[] trainingPlansNames = res.getStringArray(R.array.training_plans_name);
		String[] trainingPlansDescriptions = res.getStringArray(R.array.training_plans_description);
		String[] trainingPlansGoalLabels = res.getStringArray(R.array.training_plans_goal_label);
		String[] trainingPlansGoalDistances = res.getStringArray(R.array.training_plans_goal_distance);
		int[] trainingPlansUniqueIds = res.getIntArray(R.array.training_plans_unique_id);
		
		mIndex = index;
		mId = trainingPlansIds[mIndex];
		mName = trainingPlansNames[mIndex];
		mDescription = trainingPlansDescriptions[mIndex];
		mGoalLabel = trainingPlansGoalLabels[mIndex];
		// A goal distance that is not a number throws NumberFormatException here and aborts
		// construction.
		mGoalDistance = Double.valueOf(trainingPlansGoalDistances[mIndex]);
		mUniqueId = trainingPlansUniqueIds[mIndex];
		
		// For an id of "5k" the resource looked up is xml/training_plan_5k; getIdentifier returns
		// 0 when no such resource exists, and getXml then throws Resources.NotFoundException.
		String id = "xml/training_plan_" + mId;
		int planId = res.getIdentifier(id, null, ctx.getPackageName());
		loadWorkoutsFromXml(ctx,planId);
	}	
	
	/**
	 * Calls getters only for their side effects and discards every result; its one lasting effect
	 * is that getSchedule(ctx) loads and caches the schedule.
	 */
	public void dump(Context ctx)
	{
		int idx = 0;
		getIndex();
		getId();
		getName();
		getDescription();
		for (idx=0; idx<getWorkoutCount(); idx++)
		{
			Workout wt = getWorkout(idx);
			wt.getIndex();
			wt.getName();
			wt.getDescription();
			wt.getDuration();
			for (int jdx=0; jdx<wt.getCount(); jdx++)
			{
				Exercise ex = wt.getExercise(jdx);
				ex.getIndex();
				ex.getName();
				ex.getType();
				ex.getDuration();
						
			}
		}
		for (idx=0; idx<getSchedule(ctx).getCount(); idx++)
		{
			ScheduleItem si = mSchedule.getItem(idx);
			si.getIndex();
			si.getType();
			si.getIndexWithinType();
			si.getName();
		}
	}
	
	/**
	 * Counts workouts, not runs, whose status is 3, so a workout completed several times adds one.
	 */
	public int getCompletedDays()
	{
		int count = 0;
		if (mWorkouts != null)
		{
			for (Workout workout : mWorkouts)
			{
				if (workout.getWorkoutStatus()==3)
				{
					++count;
				}
			}
		}
		return count;
	}
	
	public String getDescription()
	{
		return mDescription;
	}

	public double getGoalDistance()
	{
		return mGoalDistance;
	}
	
	public String getGoalLabel()
	{
		return mGoalLabel;
	}
	
	public String getId()
	{
		return mId;
	}
	
	public int getIndex() 
	{
		return mIndex;
	}
	
	/**
	 * Returns the newest completion time in epoch milliseconds across every run with status 3, or
	 * 0 when there is none.
	 */
	public long getLatestCompleteTime()
	{		
		long latestComplete = 0;
		if (mWorkouts != null)
		{
			for (Workout workout : mWorkouts)
			{
				ArrayList<WorkoutRun> workoutRuns = workout.getWorkoutRuns();
				for (WorkoutRun workoutRun : workoutRuns)
				{
					if (workoutRun.getUserData().getStatus()
							==3)
					{
						if (workoutRun.getUserData().getDateOfCompletion().getTime() > latestComplete)
						{
							latestComplete = workoutRun.getUserData().getDateOfCompletion().getTime();
						}
					}
				}
			}
		}
		return latestComplete;
	}
	
	public String getName()
	{
		return mName;
	}
	
	/**
	 * mSchedule is assigned before loading, so every later call returns this same object without
	 * parsing again.
	 */
	public Schedule getSchedule(Context ctx)
	{
		// parse on demand
		if (mSchedule == null)
		{
			mSchedule = new Schedule();
			String id = "xml/training_schedule_" + mId;
			Resources res = ctx.getResources();
			int scheduleId = res.getIdentifier(id, null, ctx.getPackageName());
			mSchedule.loadFromXml(ctx,scheduleId);
		}	
		return mSchedule;
	}
	
	public int getUniqueId()
	{
		return mUniqueId;
	}
	
	/**
	 * Truncates toward zero, so a completion 10 days ago gives 864,000,000 / 604,800,000 = 1. The
	 * result is 0 both when nothing is completed and when the latest completion is under a week
	 * old.
	 */
	public int getWeeksSinceLastCompletion()
	{
		RunData userLog;
		long curTime = new Date().getTime();
		long latestComplete = 0;
		if (mWorkouts != null)
		{
			for (Workout workout : mWorkouts)
			{
				if (workout.getWorkoutRuns() != null)
				{
					ArrayList<WorkoutRun> workoutRuns = workout.getWorkoutRuns();
					for (WorkoutRun workoutRun : workoutRuns)
					{
						userLog = workoutRun.getUserData();
						if (userLog.getStatus() == 3)
						{
							if (userLog.getDateOfCompletion().getTime() > latestComplete)
							{
								latestComplete = userLog.getDateOfCompletion().getTime();
							}
						}
					}			
				}
			}
			
			if (latestComplete > 0)
			{
				return (int)((curTime-latestComplete)/MILLISECONDS_PER_WEEK);
			}
		}
		return(0);
	}
	
	/**
	 * An out-of-range index yields null rather than an exception, so callers must check the
	 * result.
	 */
	public Workout getWorkout(int index)
	{
		try
		{
			return mWorkouts.get(index);
		}
		catch(IndexOutOfBoundsException ioobe)
		{
			return null;
		}
	}
	
	public int getWorkoutCount()
	{
		return mWorkouts.size();
	}
	
	protected ArrayList<Workout> getWorkouts()
	{
		return mWorkouts;
	}
	
	/**
	 * The depth-2 dict is a workout and the depth-4 dicts are its exercises. Key, string and
	 * integer tags at depth 3 belong to the workout, and those at depth 5 to the exercise. tagName
	 * survives only for key, string and integer tags, so that the following TEXT event is routed
	 * to the right field, and keyValue holds the last key seen.
	 */
	protected void loadWorkoutsFromXml(final Context ctx, int resourceId)
	{
		String keyValue = null;
		Workout workout = null;
		Exercise exercise = null;
		boolean bFirstExercise = false;
		
		Resources res = ctx.getResources();
		XmlResourceParser parser = res.getXml(resourceId);
				
		String tagName = null;
		int tagDepth = 0;

		try 
		{
			while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) 
			{
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{
					tagName = parser.getName();
					tagDepth = parser.getDepth();
					if (tagName.equals("dict"))
					{
						if (tagDepth == 2)
						{
							workout = new Workout(this);
							workout.setIndex( mWorkouts.size() );
							
							// load workout results from internal storage
							workout.loadUserDataFromInternalStorage(ctx);
							
							mWorkouts.add( workout );
							bFirstExercise = false;
							exercise = null;
							tagName = null;
						}
						else if (tagDepth == 4)
						{
							// has to follow workout read
							if (workout != null)
							{
								exercise = new Exercise();
								exercise.setIndex(workout.getExercises().size());
								// The first exercise dict of each workout is parsed into an
								// Exercise that is never added to the list. Indexes come from the
								// list size before adding, so they run 0 (dropped), 0, 1, 2 and so
								// on.
								if (bFirstExercise)
								{
									workout.getExercises().add( exercise );	
								}
								else
								{
									bFirstExercise = true;
								}
							}
							tagName = null;
						}
						// Clearing the key on every new dict stops a key from the previous block
						// being applied to this one.
						keyValue = null;
					}
					else if ((tagName.equals("key")) 
							|| (tagName.equals("string"))
							|| (tagName.equals("integer")))
					{
						// don't null tag name
					}
					else
					{
						// Any other tag, such as an array, clears tagName, so its text is ignored.
						tagName = null;
					}
				}
				else if (parser.getEventType() == XmlPullParser.END_TAG)
				{
				}
				else if (parser.getEventType() == XmlPullParser.TEXT)
				{
					if ((tagName != null) && (tagName.equals("key")))
					{
						if ( (tagDepth == 3) || (tagDepth == 5))
						{
							keyValue = parser.getText();
						}
					}
					else if ((tagName != null) && (tagName.equals("string")))
					{
						if (tagDepth == 3) 
						{
							if (workout != null)
							{
								if ((keyValue != null) && (keyValue.equals("description")))
								{
									workout.setDescription(parser.getText());
								}
								else if ((keyValue != null) && (keyValue.equals("name")))
								{
									workout.setName(parser.getText());
								}
								else if ((keyValue != null) && (keyValue.equals("short_name")))
								{
									workout.setShortName(parser.getText());
								}
							}
						}
						else if ((exercise != null) && (tagDepth == 5))
						{
							if ((keyValue != null) && (keyValue.equals("name")))
							{
								exercise.setName(parser.getText());
							}
						}
					}	
					else if ((tagName != null) && (tagName.equals("integer")))
					{
						if ((exercise != null) && (tagDepth == 5))
						{
							if ((keyValue != null) && (keyValue.equals("duration")))
							{
								String value = parser.getText();
								// An empty duration leaves the exercise's duration unchanged, but
								// the lines below still add it to the workout.
								if (!TextUtils.isEmpty(value))
								{
									exercise.setDuration(Integer.parseInt(value));
								}
								if (workout != null)
								{
									// Start times accumulate. Durations 60 then 120 give start
									// times 0 and 60 and a workout duration of 180, and the
									// dropped first exercise is counted too.
									exercise.setStartTime( workout.getDuration());
									workout.setDuration( workout.getDuration() + exercise.getDuration());
								}
							}
							else if ((keyValue != null) && (keyValue.equals("type")))
							{
								String value = parser.getText();
								if (!TextUtils.isEmpty(value))
								{
									exercise.setType(Integer.parseInt(value));
								}
							}
	
						}
					}			
				}
				parser.next();
			}
			// close is skipped when an exception ends the loop early.
			parser.close();
		} 
		catch (XmlPullParserException e) 
		{
			// keep the workouts parsed so far
		} 
		catch (IOException e) 
		{
			// keep the workouts parsed so far
		}
	}
	

}
