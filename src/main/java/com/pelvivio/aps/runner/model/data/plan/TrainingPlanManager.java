/*
 * A process-wide singleton, created lazily with the application context, that records how many
 * plans the resource arrays hold. It builds TrainingPlan objects by array index, string id or
 * unique id. Each lookup constructs and parses a new plan, except unique-id matches on the
 * application's default or free-run plan, which return those held instances. Static helpers map
 * exercise types to colours and write numbers as big-endian byte arrays.
 */
package com.pelvivio.aps.runner.model.data.plan;

import android.content.Context;
import android.graphics.Color;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TrainingPlanManager 
{
	private static final String TAG = "TrainingPlans";
	
	static final String CLOUD_HEADER_FOURCC    = "ARWF";
	static final int CLOUD_HEADER_LENGTH       = 32;
	static final int CLOUD_HEADER_RESERVED     = 8;
	static final int CLOUD_HEADER_VERSION      = 0x10000;
	static final int CLOUD_INTEGRITY_CHECK_LENGTH = 16;
	static final int CLOUD_JSON_PADDING		   = 32;
	
	public static final int JSON_INDENT_SPACES = 4;
	
	private static TrainingPlanManager sInstance;
	private int mCount = 0;
	
	static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	static final String TAG_GPX = "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" " +
			"version=\"1.1\" " +
			"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
			"xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 " +
			"http://www.topografix.com/GPX/1/1/gpx.xsd \">";
	
	/**
	 * The literal 'Z' in the pattern matches the output only because the static block below sets
	 * the zone to UTC.
	 */
	static final SimpleDateFormat POINT_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
	static
	{
		POINT_DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public TrainingPlan getTrainingPlan(final Context ctx, int index)
	{
		return new TrainingPlan(ctx, index);
	}
	
	/**
	 * A null id matches the first plan in the array; an id that matches no entry returns null.
	 */
	public TrainingPlan getTrainingPlan(final Context ctx, final String id)
	{
		int idx = 0;
		String[] trainingPlansIds = ctx.getResources().getStringArray(R.array.training_plans_id);
		for (String planId : trainingPlansIds)
		{
			if ((id==null) || (planId.equals(id)))
			{
				return new TrainingPlan(ctx, idx);
			}
			++idx;
		}
		return null;
	}
	
	/**
	 * A null exercise is treated as type 2, so it gets red.
	 */
	public static int GetColorForExercise(Exercise exercise)
	{
		int exerciseType = 2;
		if (exercise!=null)
		{
			exerciseType = exercise.getType();
		}
		return GetColorForExerciseType(exerciseType);
	}
	
	public static int GetColorForExerciseType(int exerciseType)
	{
		// Only types 2 and 46 are red; every other value, including unknown ones, is green.
		if ((exerciseType == 2) ||
			(exerciseType == 46)) 
		{
			return Color.argb(255, 237, 28, 36); // red
		} 
		return Color.argb(255, 177, 254, 0); // green
	}
	
	/**
	 * byteValue keeps the low 8 bits, and the loop fills from the last slot, so b[0] holds the
	 * most significant byte (big-endian).
	 */
	public static byte [] doubleToByte(double d) 
	{ 
	    long l =  Double.doubleToLongBits(d);
	    byte[] b = new byte[8];
	    for (int i = (b.length-1); i >-1 ; i--)
	    {
	        b[i] = new Long(l).byteValue();
	        l >>= 8;
	    }
	    return b;
	}	
		
	public static TrainingPlanManager getInstance()
	{	
	   	if (sInstance == null)
	   	{
			sInstance = new TrainingPlanManager(
					RunnerAndroidApplication.getInstance());
	   	}
	    return sInstance;
	}
	
    /**
     * Big-endian: 0x01020304 gives {1, 2, 3, 4}. A negative input works too, because only the low
     * byte is taken after each shift.
     */
    public static byte [] intToByte(int i) 
    { 
        byte[] b = new byte[4];
        for (int j = (b.length-1); j >-1 ; j--)
        {
            b[j] = new Integer(i & 0xff).byteValue();
            i >>= 8;
        }
        return b;
    }
    
    /**
     * Keeps only the low 8 bits, so 300 gives 44.
     */
    public static byte intToOneByte(int i) 
    {
    	return new Integer(i & 0xff).byteValue();
    }
	
	public static byte [] longToByte(long l) 
	{ 
	    byte[] b = new byte[8];
	    for (int j = (b.length-1); j >-1 ; j--)
	    {
	        b[j] = new Long(l).byteValue();
	        l >>= 8;
	    }
	    return b;
	}
	
	/**
	 * The short is sign-extended to an int first, so -2 gives {0xFF, 0xFE}.
	 */
	public static byte [] shortToByte(short s2) 
	{ 
		int i = s2;
	    byte[] b = new byte[2];
	    for (int j = (b.length-1); j >-1 ; j--)
	    {
	        b[j] = new Integer(i & 0xff).byteValue();
	        i >>= 8;
	    }
	    return b;
	}

	private TrainingPlanManager(final Context ctx)
	{
		String[] trainingPlansIds = ctx.getResources().getStringArray(R.array.training_plans_id);
		// The count is read once, when the singleton is built.
		mCount = trainingPlansIds.length;
	}
	
	public int getCount()
	{
		return mCount;
	}
	
	/**
	 * Checks the application's default plan and then its free-run plan before scanning the array.
	 * A scan hit index matches the order of the arrays the TrainingPlan constructor reads, and no
	 * match returns null.
	 */
	public TrainingPlan getTrainingPlanByUniqueId(
			final Context ctx, int uniqueId)
	{
		if (RunnerAndroidApplication.getInstance().getDefaultPlan()
				.getUniqueId() == uniqueId)
		{
			return RunnerAndroidApplication.getInstance()
					.getDefaultPlan();
		}
		else if (RunnerAndroidApplication.getInstance().getFreerunPlanField()
				.getUniqueId() == uniqueId)
		{
			return RunnerAndroidApplication.getInstance()
					.getFreerunPlanField();
		}
		else
		{
			int idx=0;
			int[] uniqueIds = ctx.getResources().getIntArray(R.array.training_plans_unique_id);
			for (int trainingPlansId : uniqueIds)
			{
				if (trainingPlansId == uniqueId)
				{
					return new TrainingPlan(ctx, idx);
				}
				++idx;
			}
		}
		return null;
	}
}
