/*
 * Tints an EditText's text cursor through reflection on private TextView fields. The static block
 * resolves the three fields once; if any lookup fails, all of them stay null and tintCursor does
 * nothing. tintCursor loads the cursor drawable from its resource id, applies the colour and
 * stores it into the editor's cursor drawable array.
 */
package app.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

public abstract class CursorTint
{
	private static Field  cursorResField;
	private static Field   editorField;
	private static Field  cursorDrawableField;
	private static Drawable loadDrawable(Context ctx, int res)
	{
		return ctx.getDrawable(res);
	}

	static
	{
		Field  _cursorRes = null,
			   _privEditor = null,
			   _cursorDrawable = null;
		// Cleared only after all three fields resolve, so a partial success still counts as
		// failure.
		boolean fail = true;
		try
		{
			(          _cursorRes=TextView.class.getDeclaredField("mCursorDrawableRes")).setAccessible(true);
			(         _privEditor=TextView.class.getDeclaredField("mEditor")          ).setAccessible(true);
			(_cursorDrawable=_privEditor.getType().getDeclaredField("mCursorDrawable")).setAccessible(true);
			fail = false;
		}
		catch (Exception e)
		{
			// private TextView fields are not accessible on this platform
		}
		
		if (fail)
			editorField = cursorDrawableField = cursorResField = null;
		else
		{
			editorField         = _privEditor;
			cursorDrawableField = _cursorDrawable;
			cursorResField      = _cursorRes;
		}
	}
	
	public static void tintCursor(EditText target, int color)
	{
		// Checking one field is enough, since the static block sets all three or none.
		if (cursorDrawableField!=null)
			try
			{
				Drawable drawable = loadDrawable(target.getContext(),cursorResField.getInt(target));
				// Both entries share one drawable, so the single colour filter applies to both.
				Drawable[] mCursroDrawable =
				{
					drawable,
					drawable
				};
				drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
				cursorDrawableField.set(editorField.get(target)           ,
													   mCursroDrawable);
			}
			catch (Exception e)
			{
			}
	}
}
