/*
 * Turns a PathSource's path into its segments by deleting spaces, splitting on '/' and dropping
 * empty parts. Both methods return null when the path is null or yields no segments.
 */
package app.bus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class PathUtils {
    static String firstSegment(PathSource pathSource) {
        String[] splitPath = splitPath(pathSource);
        if (splitPath == null) {
            return null;
        }
        return splitPath[0];
    }

    static String[] splitPath(PathSource pathSource) {
        String path = pathSource.path();
        if (path == null) {
            return null;
        }
        List asList = Arrays.asList(path.replaceAll(" ", "").split("/"));
        ArrayList arrayList = new ArrayList(asList);
        // Example: " /a//b/ " becomes "/a//b/", which split turns into "", "a", "", "b" (split
        // drops the trailing empty string). Removing the blanks leaves ["a", "b"], so firstSegment
        // returns "a".
        arrayList.removeAll(Arrays.asList("", (Object) null));
        if (arrayList.isEmpty()) {
            return null;
        }
        return (String[]) arrayList.toArray(new String[arrayList.size()]);
    }
}
