/*
 * Renders the whole picture once, in the constructor, into an ARGB bitmap that getImage returns.
 * Each instance draws fresh random noise, colours, offsets and angles.
 */
package com.teltezo.app.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Draws the first length characters of the text across a width x height image, each a little turned
 * and shifted, over light noise.
 */
public class TextCaptcha {

    private final Bitmap image;

    public TextCaptcha(int width, int height, int length, String text) {
        image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        Random random = new Random();

        Paint noise = new Paint();
        noise.setStrokeWidth(2);
        // Twelve lines in light colours, with each channel from 170 to 239, so they stay paler
        // than the letters, whose channels stay below 90.
        for (int i = 0; i < 12; i++) {
            noise.setColor(Color.rgb(170 + random.nextInt(70), 170 + random.nextInt(70), 170 + random.nextInt(70)));
            canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), noise);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(height * 0.6f);
        paint.setFakeBoldText(true);
        // Splits the width into length + 1 slots, and letter i starts at 0.75 of slot i. For
        // example, width 200 and length 4 give a step of 40 and x at 30, 70, 110 and 150.
        float step = (float) width / (length + 1);
        for (int i = 0; i < length; i++) {
            paint.setColor(Color.rgb(random.nextInt(90), random.nextInt(90), random.nextInt(90)));
            float x = step * (i + 0.75f);
            // The baseline sits at 70% of the height plus 0 to height/8 - 1 pixels; max(1, …)
            // keeps nextInt's bound positive for heights under 8.
            float y = height * 0.7f + random.nextInt(Math.max(1, height / 8));
            canvas.save();
            // Turns each letter by -15 to 15 degrees around its own start point; save and restore
            // stop the turn from carrying over to the next letter.
            canvas.rotate(random.nextInt(31) - 15, x, y);
            // text needs at least length characters, or charAt throws.
            canvas.drawText(String.valueOf(text.charAt(i)), x, y, paint);
            canvas.restore();
        }
    }

    public Bitmap getImage() {
        return image;
    }
}
