package selvonex.fishingweather;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import selvonex.fishingweather.utils.Size;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener{
    private int[] colorAndThiknessDrawing;
    private int[] lineColors;
    private Size size;

    private class DrawAndResizeElements {
        //Nodal Points to Measurement
        Bitmap drawCommonDots() {
            // The bitmap side is the thickness setting times 6 dp. The outer circle has radius
            // side/4 and the white centre has radius side/8, so a thickness of 2 at density 2
            // gives a 24 px bitmap with radii 6 and 3.
            int size = Math.round(colorAndThiknessDrawing[0] * 6 * MapActivity.this.size.pixelDensity);
            Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);

            Paint bluePaint = new Paint();
            bluePaint.setColor(lineColors[colorAndThiknessDrawing[1]]);
            bluePaint.setAntiAlias(true);
            Paint whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            whitePaint.setAntiAlias(true);
            canvas.drawCircle(size / 2f, size / 2f, size / 4f, bluePaint);
            canvas.drawCircle(size / 2f, size / 2f, size / 8f, whitePaint);

            return bm;
        }

        /**
         * Looks up a drawable by name at runtime and scales it to a square 50 dp icon; the decode
         * step expects iconName to match a drawable resource in this package.
         */
        Bitmap resizeMapIcons(String iconName){
            Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getPackageName()));
            int baseSize = 50;
            return Bitmap.createScaledBitmap(imageBitmap, Math.round(baseSize * size.pixelDensity), Math.round(baseSize * size.pixelDensity), false);
        }

        /**
         * Draws a caption onto a marker background scaled to 150x82 dp, truncating the caption
         * with an ellipsis when it is wider than 140 dp.
         */
        BitmapDrawable writeTextOnDrawableMark(int res, String caption) {
            int width = 150;
            int height = 82;

            Bitmap bitmapMark = BitmapFactory.decodeResource(getResources(), res);
            bitmapMark = bitmapMark.copy(Bitmap.Config.ARGB_8888, true);
            bitmapMark = Bitmap.createScaledBitmap(bitmapMark, Math.round(size.pixelDensity * width), Math.round(size.pixelDensity * height), false);

            Paint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(15 * size.pixelDensity);
            paint.setTextAlign(Paint.Align.CENTER);

            String titleText = caption;
            Canvas canvas = new Canvas(bitmapMark);
            int markWidth = 140;
            // Truncation only starts when the full caption overflows, so short captions never get
            // an ellipsis. The loop drops one character at a time and measures the text together
            // with the ellipsis, so the final string, ellipsis included, fits within 140 dp.
            if (paint.measureText(caption) > Math.round(markWidth * size.pixelDensity)) {
                while (paint.measureText(titleText + "\u2026") > Math.round(markWidth * size.pixelDensity)) {
                    titleText = titleText.substring(0, titleText.length() - 1);
                }
                titleText += "\u2026";
            }
            // The text is centred horizontally, and its baseline sits 18 dp from the top of the
            // mark.
            canvas.drawText(titleText, bitmapMark.getWidth()/2, 18 * size.pixelDensity, paint);
            return new BitmapDrawable(getResources(), bitmapMark);
        }

        BitmapDrawable drawCirclesText(String textString) {
            Bitmap bitmap = Bitmap.createBitmap(size.scale(100), size.scale(100), Bitmap.Config.ARGB_8888);
            Paint bitmapTxt = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            bitmapTxt.setStyle(Paint.Style.FILL);
            bitmapTxt.setColor(lineColors[colorAndThiknessDrawing[5]]);
            bitmapTxt.setTextSize(15 * size.pixelDensity);
            bitmapTxt.setTextAlign(Paint.Align.CENTER);
            Canvas canvas1 = new Canvas(bitmap);
            // The text baseline sits 16 dp above the bottom edge of a 100-unit square, leaving the
            // upper area transparent.
            canvas1.drawText(textString, bitmap.getWidth()/2, bitmap.getHeight() - 16*size.pixelDensity, bitmapTxt);
            return new BitmapDrawable(getResources(), bitmap);
        }

        BitmapDrawable drawMeasuringMark(String distance) {
            // The dot diameter grows with setting [4]: 16 dp plus 4 dp per step. The label is
            // drawn above the dot, 8 dp over the top edge of the outer circle.
            int size = Math.round((16 + (colorAndThiknessDrawing[4] * 4)) * MapActivity.this.size.pixelDensity);
            int width = 110;
            int height = 80;

            Bitmap bm = Bitmap.createBitmap(Math.round(width * MapActivity.this.size.pixelDensity), Math.round(height * MapActivity.this.size.pixelDensity), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);

            Paint thisThemePaint = new Paint();
            thisThemePaint.setColor(lineColors[colorAndThiknessDrawing[5]]);
            thisThemePaint.setAntiAlias(true);
            Paint whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            whitePaint.setAntiAlias(true);

            canvas.drawCircle(bm.getWidth() / 2f, bm.getHeight() / 2f, size / 4f, thisThemePaint);
            canvas.drawCircle(bm.getWidth() / 2f, bm.getHeight() / 2f, size / 8f, whitePaint);

            Paint bitmapTxt = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            bitmapTxt.setStyle(Paint.Style.FILL);
            bitmapTxt.setColor(lineColors[colorAndThiknessDrawing[5]]);
            bitmapTxt.setTextSize(15 * MapActivity.this.size.pixelDensity);
            bitmapTxt.setTextAlign(Paint.Align.CENTER);
            Canvas canvas1 = new Canvas(bm);
            canvas1.drawText(distance, bm.getWidth()/2, (bm.getHeight()/2f) - 8 * MapActivity.this.size.pixelDensity - size / 4f, bitmapTxt);

            return new BitmapDrawable(getResources(), bm);
        }

        Marker drawStartAndEndPointsOnTrack(GoogleMap map, LatLng position, int color, String sign) {
            // The circle side is thickness setting [2] times 4 dp. Text size is three quarters of
            // the side, and the baseline is placed at 3/4 of the height so the sign appears
            // roughly centred.
            int size = Math.round(colorAndThiknessDrawing[2] * 4 * MapActivity.this.size.pixelDensity);

            Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint bitmapTxtColor = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            bitmapTxtColor.setStyle(Paint.Style.FILL);
            bitmapTxtColor.setColor(Color.WHITE);
            bitmapTxtColor.setTextSize((size * 3) / 4f);
            bitmapTxtColor.setTextAlign(Paint.Align.CENTER);
            Canvas canvas = new Canvas(bm);

            Paint whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            whitePaint.setAntiAlias(true);
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setAntiAlias(true);

            canvas.drawCircle(size / 2f, size / 2f, size / 2f, whitePaint);
            // The coloured disc is 1 px smaller than the white one, which leaves a thin white
            // outline.
            canvas.drawCircle(size / 2f, size / 2f, (size / 2) - 1, paint);
            canvas.drawText(sign, (size / 2f), (size * 3) / 4f, bitmapTxtColor);

            BitmapDrawable bit = new BitmapDrawable(getResources(), bm);
            // The marker is anchored at its centre so the circle sits exactly on the track point.
            return map.addMarker(new MarkerOptions().position(position).anchor(0.5f, 0.5f).draggable(false).title("startAndEndOfTrack").icon(BitmapDescriptorFactory.fromBitmap(bit.getBitmap())));
        }

        /**
         * Builds a round marker at "to" whose arrow is rotated along the initial great-circle
         * bearing from "from" to "to".
         */
        Marker drawArrowHeadOnTrack(GoogleMap map, LatLng from, LatLng to, int color) {
            double lat1 = Math.PI * from.latitude / 180;
            double lat2 = Math.PI * to.latitude / 180;
            double lon1 = Math.PI * from.longitude / 180;
            double lon2 = Math.PI * to.longitude / 180;

            // dLon is taken as lon1 - lon2, the reverse of the usual order, and the result of
            // atan2 is negated to compensate. Together they give the ordinary bearing measured
            // clockwise from north.
            double dLon = lon1 - lon2;
            double angle = -Math.atan2(Math.sin(dLon) * Math.cos(lat2), Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon));

            // atan2 returns values in (-pi, pi]. Adding 2*pi maps negative values into [0, 2*pi),
            // so a bearing of -90 degrees becomes 270 degrees.
            if (angle < 0d) {
                angle = angle + Math.PI * 2d;
            }
            angle = angle * 180 / Math.PI;
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.postRotate((float) angle);

            // The arrow is 2/3 of the circle size, and it is centred by offsetting it by half the
            // difference on both axes.
            int markSize = Math.round(colorAndThiknessDrawing[2] * 3 * size.pixelDensity);
            int arrowSize = Math.round(colorAndThiknessDrawing[2] * 2 * size.pixelDensity);

            Paint thisThemePaint = new Paint();
            thisThemePaint.setColor(color);
            thisThemePaint.setAntiAlias(true);
            Paint whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            whitePaint.setAntiAlias(true);

            Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_track);
            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, arrowSize, arrowSize, false);

            Bitmap bm = Bitmap.createBitmap(markSize, markSize, Bitmap.Config.ARGB_8888);
            bm = Bitmap.createScaledBitmap(bm, markSize, markSize, false);

            Canvas canvas = new Canvas(bm);

            canvas.drawCircle(markSize/2, markSize/2, markSize/2, whitePaint);
            canvas.drawCircle(markSize/2, markSize/2, (markSize/2) - 1, thisThemePaint);

            int left = (markSize - arrowSize)/2;
            canvas.drawBitmap(imageBitmap, left, left,null);
            // Rotating with a non-axis-aligned angle makes the output bitmap larger than markSize.
            // The centre anchor keeps the marker positioned on the point anyway.
            bm = Bitmap.createBitmap(bm, 0, 0, markSize, markSize, rotationMatrix, true);

            // A flat marker keeps the arrow aligned with the map when the map rotates. zIndex -1
            // keeps these markers beneath the others.
            return map.addMarker(new MarkerOptions().position(to).anchor(0.5f, 0.5f).flat(true).draggable(false).title("trackDirection").zIndex(-1).icon(BitmapDescriptorFactory.fromBitmap(bm)));
        }
    }
}
