package app.constraints;

import ni.k_2;

public abstract class ConstraintsTrackerTag {
   private static final String TAG;

   static {
      // Computed once at class load, so getTag always returns this same value.
      String tag = x2.f_2.i("WorkConstraintsTracker");
      k_2.e(tag, "tagWithPrefix(\"WorkConstraintsTracker\")");
      TAG = tag;
   }

   public static final String getTag() {
      return TAG;
   }
}
