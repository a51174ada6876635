/*
 * Builds a seek bar thumb by painting three nested circles into one square bitmap: an outer ring
 * in the default color, a middle band in the second color, and a centre dot in the default color
 * again.
 */
package selvonex.fishingweather.specialUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import selvonex.fishingweather.utils.Screen;

public class SeekBarThumb {
    private final Context context;

    public SeekBarThumb(Context context) {
        this.context = context;
    }

    /**
     * Both arguments are color resource ids resolved through the context, not packed color values.
     */
    public Drawable thumb(int color_default, int color_up)
    {
        Screen screen= new Screen(context);

        //Xet outer thumb
        GradientDrawable outerThumb= new GradientDrawable();
        outerThumb.setColor(context.getResources().getColor(color_default));
        outerThumb.setShape(GradientDrawable.OVAL);
        outerThumb.setSize(screen.scale(20),screen.scale(20));
        //Xet mid thumb
        GradientDrawable midThumb= new GradientDrawable();
        midThumb.setColor(context.getResources().getColor(color_up));
        midThumb.setShape(GradientDrawable.OVAL);
        // These sizes have no effect on the output, because setBounds below fixes where mid and
        // inner are drawn.
        midThumb.setSize(screen.scale(20),screen.scale(20));
        //Xet inner thumb
        GradientDrawable innerThumb= new GradientDrawable();
        innerThumb.setColor(context.getResources().getColor(color_default));
        innerThumb.setShape(GradientDrawable.OVAL);
        innerThumb.setSize(screen.scale(20),screen.scale(20));
        //Create bitmap
        Bitmap thumbBitmap= Bitmap.createBitmap(outerThumb.getIntrinsicWidth(), outerThumb.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        //Create canvas
        Canvas canvas= new Canvas(thumbBitmap);
        //Set bound and draw bitmap
        outerThumb.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
        outerThumb.draw(canvas);
        // The insets are fractions of the canvas size. On a 40 px canvas this circle spans 4 to
        // 36, which leaves a 4 px outer ring visible.
        midThumb.setBounds(canvas.getWidth()*2/20,canvas.getWidth()*2/20,canvas.getWidth()*18/20,canvas.getHeight()*18/20);
        midThumb.draw(canvas);
        // On a 40 px canvas this circle spans 10 to 30. Each circle must be drawn after the larger
        // one so that it covers that circle's centre.
        innerThumb.setBounds(canvas.getWidth()*5/20,canvas.getWidth()*5/20,canvas.getWidth()*15/20,canvas.getHeight()*15/20);
        //Draw inner thumb
        innerThumb.draw(canvas);
        //Return draw
        return new BitmapDrawable(context.getResources(), thumbBitmap);
    }
}
