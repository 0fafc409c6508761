/*
 * Colours views for a trainer. The header colour resource comes from the trainer's resource data
 * and is resolved to a colour before being applied as a background or an image tint.
 */
package app.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pelvivio.aps.runner.model.data.trainer.Trainer;

import androidx.core.content.ContextCompat;

/**
 * Methods taking colorId pass it through ContextCompat.c first; applyImageTint takes the final color value.
 */
public abstract class TrainerColors
{
	public static int getHeaderColor(Context ctx, Trainer trainer)
	{
		return ContextCompat.getColor(ctx,getHeaderColorId(trainer));
	}

	/**
	 * colorId must name a colour resource; resolving an unknown id throws.
	 */
	public static void setBackgroundColor(Context ctx, View view, int colorId)
	{
		view.setBackgroundColor(ContextCompat.getColor(ctx,colorId));
	}

	public static void setHeaderBackground(Context ctx, Trainer trainer, View view)
	{
		setBackgroundColor(ctx, view, getHeaderColorId(trainer));
	}

	public static void setImageTint(Context ctx, ImageView view, int colorId)
	{
		applyImageTint(view, ContextCompat.getColor(ctx,colorId));
	}

	public static void setImageHeaderTint(Context ctx, Trainer trainer, ImageView imageView)
	{
		applyImageTint(imageView, ContextCompat.getColor(ctx,getHeaderColorId(trainer)));
	}

	public static void applyImageTint(ImageView view, int color)
	{
		BitmapTinter.tint(view, color);
	}

	private static int getHeaderColorId(Trainer trainer)
	{
		// The trainer must have a resource, and the value returned is a colour resource id.
		return trainer.getTrainerResource().getColorHeaderBkg();
	}
}
