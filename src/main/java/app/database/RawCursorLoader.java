/*
 * Loads the result of a raw SQL string as a Cursor off the main thread through
 * WorkoutDataStore.rawQuery, and keeps the latest cursor cached so it can be delivered again. A
 * content observer registered on each loaded cursor marks the loader as changed, which leads to a
 * reload. replaceCursor is the single path for caching and delivering, and it closes whichever
 * cursor it displaces. Reset closes the cached cursor.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import androidx.loader.content.Loader;

public class RawCursorLoader extends AsyncTaskLoader
{
    // The change Observer
    final Loader.ForceLoadContentObserver changeObserver;

    // The SQL
    String sql;

    // The cursor referenced for our query result
    Cursor loadedCursor;

    public RawCursorLoader(Context ctx, String sql)
    {
        super(ctx);
        changeObserver = new Loader.ForceLoadContentObserver();
        this.sql = sql;
    }

    @Override
    public void onCanceled(Object data)
    {
        closeCursor((Cursor) data);
    }

    public void replaceCursor(Cursor c) {
        // After reset nobody will receive results, so a late cursor is closed instead of cached.
        if(isReset())
        {
            if(c!=null)
            {
                c.close();
            }

            return;
        }

        Cursor oldCursor = loadedCursor;
        loadedCursor = c;

        if(isStarted())
        {

            super.deliverResult(c);
        }

        // The old cursor is closed only after the new one is delivered. It is never closed when it
        // is the same instance, because onStartLoading delivers the cached cursor again.
        if(oldCursor!=null&&oldCursor!=c&&!oldCursor.isClosed())
        {
            oldCursor.close();

        }
    }

    @Override
    public Cursor loadInBackground()
    {
        // Run the SQL
        Cursor cursor = WorkoutDataStore.rawQuery(sql);

        if(cursor!=null)
        {
            try
            {
                // getCount makes the query run here on the background thread instead of on first
                // use.
                cursor.getCount();

                // Register the observer
                cursor.registerContentObserver(changeObserver);
            }

            catch(RuntimeException e)
            {
                cursor.close();
                throw e;
            }
        }

        return cursor;
    }

    public void closeCursor(Cursor cursor)
    {
        if(cursor!=null&&!cursor.isClosed())
        {
            cursor.close();
        }
    }

    // Ovverride methods

    @Override
    public void deliverResult(Object data)
    {
        replaceCursor((Cursor) data);
    }

    @Override
    protected void onReset()
    {
        super.onReset();

        onStopLoading();

        if(loadedCursor!=null&&!loadedCursor.isClosed())
        {
            loadedCursor.close();
        }

        loadedCursor = null;
    }

    /**
     * Delivers the cached cursor, if any, and starts a new load when the content
     * has changed or nothing is cached yet.
     */
    @Override
    protected void onStartLoading()
    {
        if(loadedCursor!=null)
        {
            replaceCursor(loadedCursor);
        }
        // takeContentChanged also clears the change flag, so one change causes one reload.
        if(takeContentChanged()||loadedCursor==null)
        {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading()
    {
        cancelLoad();
    }

}
