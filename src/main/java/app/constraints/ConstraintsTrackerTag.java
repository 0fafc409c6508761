/*
 * Holds the WorkManager log tag for WorkConstraintsTracker, built once at class load and exposed
 * through getTag.
 */
package app.constraints;

import kotlin.jvm.internal.Intrinsics;

public abstract class ConstraintsTrackerTag {
   private static final String TAG;

   static {
      String tag = androidx.work.Logger.tagWithPrefix("WorkConstraintsTracker");
      // Throws if the library returns null, so TAG is never null.
      Intrinsics.checkNotNullExpressionValue(tag, "tagWithPrefix(\"WorkConstraintsTracker\")");
      TAG = tag;
   }

   public static final String getTag() {
      return TAG;
   }
}
