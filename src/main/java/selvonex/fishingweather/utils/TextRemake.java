/*
 * Builds SpannableStrings that join a label part and a value part with a newline, then shrink and
 * recolor chosen ranges using colors from app resources through the stored context. Offsets come
 * from the lengths of the input strings, so each range covers exactly one part, or one part plus
 * the newline. The calendar builder adds two private span types: one shrinks line height, the
 * other shrinks text while raising its baseline, so a small gray part can share a line with the
 * first. The deleteFantomSpace methods strip one leading space from TextView text and ignore any
 * exception.
 */
package selvonex.fishingweather.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineHeightSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import selvonex.fishingweather.R;

public class TextRemake {
    /**
     * Used only to resolve color resources, so it must be able to resolve R.color.gray and
     * R.color.white.
     */
    private final Context context;

    public TextRemake(Context context) {
        this.context = context;
    }

    /**
     * Only text1 is styled, at 85% size and gray; for "Wind" and "5 m/s" the spans cover offsets 0
     * to 4, and the newline and text2 keep the view's defaults.
     */
    public SpannableString sizeColorMainMenu(String text1, String text2) {
        SpannableString info = new SpannableString(text1 + "\n" + text2);
        info.setSpan(new RelativeSizeSpan(0.85f), 0, text1.length(), 0);
        info.setSpan(new ForegroundColorSpan(context.getColor(R.color.gray)), 0, text1.length(), 0);
        return info;
    }

    /**
     * The appended space lies outside both spans and keeps the default size and color.
     */
    public SpannableString sizeColorMainMenuOneLine(String text1) {
        SpannableString info = new SpannableString(text1 + " ");
        info.setSpan(new RelativeSizeSpan(0.85f), 0, text1.length(), 0);
        info.setSpan(new ForegroundColorSpan(context.getColor(R.color.gray)), 0, text1.length(), 0);
        return info;
    }

    /**
     * Same as the one-line variant above, but text1 is scaled to 90%.
     */
    public SpannableString sizeColorMainMenuOneLineBig(String text1) {
        SpannableString info = new SpannableString(text1 + " ");
        info.setSpan(new RelativeSizeSpan(0.9f), 0, text1.length(), 0);
        info.setSpan(new ForegroundColorSpan(context.getColor(R.color.gray)), 0, text1.length(), 0);
        return info;
    }

    /**
     * text1 is shrunk to 90% and colored gray despite the method name; text2 keeps the view's own
     * color.
     */
    public SpannableString sizeColorWhite(String text1, String text2) {
        SpannableString info = new SpannableString(text1 + "\n" + text2);
        info.setSpan(new RelativeSizeSpan(0.9f), 0, text1.length(), 0);
        info.setSpan(new ForegroundColorSpan(context.getColor(R.color.gray)), 0, text1.length(), 0);
        return info;
    }

    /**
     * Same layout as sizeColorWhite, but text1 drops to 65% size.
     */
    public SpannableString sizeColorWhiteSmall(String text1, String text2) {
        SpannableString info = new SpannableString(text1 + "\n" + text2);
        info.setSpan(new RelativeSizeSpan(0.65f), 0, text1.length(), 0);
        info.setSpan(new ForegroundColorSpan(context.getColor(R.color.gray)), 0, text1.length(), 0);
        return info;
    }

    public SpannableString sizeColorWhiteDouble(String text1, String text2, String text3, String text4) {
        SpannableString info = new SpannableString(text1 + "\n" + text2 + "\n" + text3 + "\n" + text4);
        // Skips text1, text2 and both newlines. Example: "ab","cd","ef" puts text3 at offset 6.
        int thirdStart = text1.length() + text2.length() + 2; // начало text3
        // This end is where text3 stops, before the following newline.
        int thirdEnd = text1.length() + text2.length() + text3.length() + 2; // конец text3
        // Only the first and third parts are shrunk and grayed; the second and fourth keep the
        // default style.
        info.setSpan(new RelativeSizeSpan(0.9f), 0, text1.length(), 0);
        info.setSpan(new RelativeSizeSpan(0.9f), thirdStart, thirdEnd, 0);
        info.setSpan(new ForegroundColorSpan(context.getColor(R.color.gray)), 0, text1.length(), 0);
        info.setSpan(new ForegroundColorSpan(context.getColor(R.color.gray)), thirdStart, thirdEnd, 0);
        return info;
    }

    public SpannableString sizeColorWave(String text1, String text2) {
        SpannableString info = new SpannableString(text1 + "\n" + text2);
        // The range ends one past text1, so it also covers the newline: for "ab" it spans offsets
        // 0 to 3.
        int firstLineEnd = text1.length() + 1;
        info.setSpan(new RelativeSizeSpan(0.9f), 0, firstLineEnd, 0);
        info.setSpan(new ForegroundColorSpan(context.getColor(R.color.gray)), 0, firstLineEnd, 0);
        return info;
    }

    /**
     * text1 becomes white and bold; text2 is left unstyled.
     */
    public SpannableString colorForFAQ(String text1, String text2) {
        SpannableString spanString = new SpannableString(text1 + "\n" + text2);
        spanString.setSpan(new ForegroundColorSpan(context.getColor(R.color.white)), 0, text1.length(), 0);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Trace with "12" and "Mon": firstEnd is 2, textsLength is 5 and end is 6, the full length of
     * "12\nMon". The gray color, the opposite alignment and the shrink all cover offsets 2 to 6,
     * meaning the newline plus text2.
     */
    public SpannableString colorGravityForCalendar(String text1, String text2) {
        SpannableString spanString = new SpannableString(text1 + "\n" + text2);
        int firstEnd = text1.length();
        int textsLength = text1.length() + text2.length();
        int end = textsLength + 1;
        spanString.setSpan(new ForegroundColorSpan(context.getColor(R.color.white)), 0, firstEnd, 0);
        spanString.setSpan(new ForegroundColorSpan(context.getColor(R.color.gray)), firstEnd, end, 0);
        spanString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), firstEnd, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // сжимаем высоту строк, чтобы вторая строка легла на одну линию с первой
        spanString.setSpan(new SetLineOverlap(true), 1, textsLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A separate instance covers only the final character. It writes its own stored bottom and
        // descent into the metrics and clears its saved flag.
        spanString.setSpan(new SetLineOverlap(false), textsLength, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Starts at the same offset as firstEnd, so the newline and text2 are drawn at 75% and
        // raised.
        spanString.setSpan(new AntiRelativeSizeSpan(0.75f), text1.length(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * chooseHeight runs for each line the span touches. The saved flag means one instance records
     * the metrics only once, from the first line it sees, until a non-overlap call on that same
     * instance clears it.
     */
    private static class SetLineOverlap implements LineHeightSpan {
        /**
         * These are the values an instance writes if it restores before it has ever saved.
         */
        private int originalBottom = 3;
        private int originalDescent = 1;
        private Boolean overlapSaved = false;
        private final Boolean overlap;

        SetLineOverlap(Boolean overlap) {
            this.overlap = overlap;
        }

        @Override
        public void chooseHeight(CharSequence text, int start,
                                 int end, int spanstartv,
                                 int lineHeight, Paint.FontMetricsInt fm) {
            if (overlap) {
                if (!overlapSaved) {
                    originalBottom = fm.bottom;
                    originalDescent = fm.descent;
                    overlapSaved = true;
                }
                // fm.top is negative (it sits above the baseline), so adding it moves bottom and
                // descent up. For example, top -40, bottom 10 and descent 8 become bottom -30 and
                // descent -32, which cuts the line's height.
                fm.bottom = fm.bottom + fm.top;
                fm.descent = fm.descent + fm.top;
            } else {
                fm.bottom = originalBottom;
                fm.descent = originalDescent;
                overlapSaved = false;
            }

        }
    }

    /**
     * Scales the text size like a relative size span, then shifts the baseline by the change in
     * measured height of the string "11". A shrink therefore raises the text by the height it
     * lost.
     */
    public static class AntiRelativeSizeSpan extends MetricAffectingSpan {
        private final float mProportion;

        public AntiRelativeSizeSpan(float proportion) {
            mProportion = proportion;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            updateAnyState(ds);
        }

        @Override
        public void updateMeasureState(TextPaint ds) {
            updateAnyState(ds);
        }

        /**
         * Both draw and measure call this, so layout and drawing agree on size and shift. A new
         * Rect is allocated on each call.
         */
        private void updateAnyState(TextPaint ds) {
            Rect bounds = new Rect();
            ds.getTextBounds("11", 0, 2, bounds);
            // get ascent
            int ascent_before = bounds.top - bounds.bottom;
            // apply font size
            ds.setTextSize(ds.getTextSize() * mProportion);
            // get ascent
            ds.getTextBounds("11", 0, 2, bounds);
            // With proportion 0.75, a digit height of 40 before and 30 after gives a difference of
            // -10. A negative baselineShift moves the text up, so the text is raised by 10 px.
            int ascent_after = bounds.bottom - bounds.top;
            // calculate difference
            int difference = ascent_before + ascent_after;
            ds.baselineShift += difference;
        }
    }

    /**
     * Removes at most one leading space from each view, and spans on the rest are kept when the
     * text is a SpannableString. An empty text makes charAt throw, and the catch then ends the
     * whole loop, so the views after it are left unchanged.
     */
    public void deleteFantomSpace(TextView[] textViews) {
        try {
            for (TextView element : textViews) {
                CharSequence cs = element.getText();
                if (cs.toString().charAt(0) == ' ')
                    element.setText(cs.subSequence(1, cs.length()));
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * An empty or null text throws inside the try block, and the view is left as it was.
     */
    public void deleteFantomSpace(TextView textView) {
        try {
            CharSequence cs = textView.getText();
            if (cs.toString().charAt(0) == ' ')
                textView.setText(cs.subSequence(1, cs.length()));
        } catch (Exception ignore) {
        }
    }
}
