/*
 * A drawing view that records touch input as one Path and draws it in black, 5-pixel, anti-aliased
 * strokes. clear empties the path. save draws a given view onto a white bitmap and writes it as a
 * PNG to m_Path, which has to be set first.
 */
package altara.deploy.ads.adsfingerprintkiosk.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A pad that draws the strokes made on it and saves what it shows to m_Path.
 */
public class Signature extends View {

    public File m_Path;
    public View m_Content = this;

    private final Paint m_Paint = new Paint();
    private final Path m_Strokes = new Path();

    public Signature(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_Paint.setAntiAlias(true);
        m_Paint.setColor(Color.BLACK);
        m_Paint.setStyle(Paint.Style.STROKE);
        m_Paint.setStrokeWidth(5f);
    }

    public void clear() {
        m_Strokes.reset();
        invalidate();
    }

    public void save(View content) {
        // Width and height are raised to at least 1 because createBitmap rejects zero, as happens
        // for a view that has not been laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(content.getWidth(), 1), Math.max(content.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White goes down first, so the PNG has no transparent background behind the strokes.
        canvas.drawColor(Color.WHITE);
        content.draw(canvas);
        try {
            FileOutputStream out = new FileOutputStream(m_Path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (Exception e) {
            ADSInteraction.ADSLog("Signature Save", e.getMessage());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(m_Strokes, m_Paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A down event starts a new stroke with no line joining it to the last one; every
            // other action, up included, extends the stroke to the touch point.
            m_Strokes.moveTo(event.getX(), event.getY());
        } else {
            m_Strokes.lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }
}
