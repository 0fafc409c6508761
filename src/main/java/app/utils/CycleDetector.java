package app.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class CycleDetector
{
	/**
	 * Checks whether the list repeats one block from its start, comparing hashCode only; the
	 * result holds that block and how many times it repeats.
	 */
	public static CycleResult findCycle(List objects)
	{
		boolean isOdd  = objects.size() % 2 == 1;
      ArrayList cycle;
		int first  = 1;
		int second = -1;
		int cycleLength = 0; ///< Used to store how long the cycle is.

		// Odd-length lists are rejected unless the first two elements share a hash.
		if (!(objects.size() > 1 && objects.get(0).hashCode() == objects.get(1).hashCode()) && isOdd)
			return new CycleResult(null, 0);

		// An empty list throws here.
		Object object = objects.get(0);
		int hashValue = object.hashCode();

		// Determine the length of the cycle.
		while (first < objects.size() && first <= objects.size() /2)
		{
			int cur = objects.get(first).hashCode();

			if (cur == hashValue)
			{
				// We found a part with the same hash, so the cycle is `first` long.
				second = first;
				break;
			}
			else
			{
				first++;
			}
		}

		 // No cycles for you.
		if (-1 == second)
			return new CycleResult(null, 0);


		cycle = new ArrayList();

		// Build a temporary cycle to compare with.
		for (int i = 0; i < second; i++)
			cycle.add(objects.get(i));

		cycleLength = 1; // The length of one cycle we have already counted.

		// Start at the second time we have entered the cycle.
		for (int idx = second; idx < objects.size(); idx++)
		{
			if (objects.get(idx).hashCode() == 
				((Object)(cycle.get(idx % second))).hashCode())
			{
				if (idx % second == second - 1) // One full time around the cycle.
					cycleLength++;
			}
			else
			{
				// A mismatch returns the block with length 0.
				return new CycleResult(cycle, 0);
			}
		}

		return new CycleResult(cycle, cycleLength);
	}

	public static class CycleResult
	{
		private ArrayList cycle;
		private HashMap	  cycleMap;
    	private int    cycleLength;

		public CycleResult(ArrayList cycle, int cycleLength)
		{
			this.cycle       = cycle;
			this.cycleLength = cycleLength;
		}

		public HashMap getCycle()
		{
			// Set only through setCycleMap; null until then.
			return cycleMap;
		}

		public int getCycleLength()
		{
			return cycleLength;
		}

		public List getCycleList()
		{
			return cycle;
		}


		public void setCycleMap(HashMap h)
		{
			cycleMap = h;
		}
	}

}
