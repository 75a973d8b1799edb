/*
 * Draws a horizontal strip of gradient segments for night, blue hour, sunrise, day and sunset
 * across the view's width, framed by a rounded white border. The segment boundaries come from six
 * x-anchors, taken from the horizontal centres of up to six linked TextViews or from fixed
 * fallbacks. The anchors are worked out on the first onDraw and then kept, so setTv1..setTv6 must
 * be called before the first draw. Measuring sizes the view around mText with mTextPaint, but
 * onDraw never draws that text.
 */
package com.fenvinex.golden.hour.calculator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class GoldenHoursPanel extends View {
    /**
     * Used only by measureWidth and measureHeight to size the view; onDraw never draws with it.
     */
    private Paint mTextPaint;
    /**
     * White, anti-aliased, 2-pixel stroke used only for the rounded frame at the end of onDraw.
     */
    private Paint borderPaint;
    /**
     * Written by measureHeight as the paint's ascent, which is negative or zero.
     */
    private int mAscent;
    private String mText = "";

    private TextView tv1=null;                                           // kapcsolodo TextView
    private TextView tv2=null;                                           // kapcsolodo TextView
    private TextView tv3=null;                                           // kapcsolodo TextView
    private TextView tv4=null;                                           // kapcsolodo TextView
    private TextView tv5=null;                                           // kapcsolodo TextView
    private TextView tv6=null;                                           // kapcsolodo TextView


/**
 * The six anchors are x positions in pixels, in left-to-right draw order; -1 means not yet
 * computed, and onDraw fills all six together on its first run.
 */
private int bluePt       = -1;        // kek vegpont
private int sunrisePt    = -1;        // nappalkezdet
private int dayPt        = -1;        // nap kezdet
private int blue2Pt      = -1;
private int sunsetPt     = -1;        // nappal vege
private int day2Pt       = -1;        // nap vege

    /**
     * drawRect is the frame rectangle and cb holds the bounds of each segment; the attribute
     * constructor creates neither, which is why onDraw creates them when they are null.
     */
    private RectF drawRect;
    private Rect cb;

    public GoldenHoursPanel(Context context) {
        super(context);
        drawRect=new RectF();
        cb=new Rect(1,1,1,1);
        initGoldenHoursPanel();
    }

    public GoldenHoursPanel(Context context, AttributeSet attrs) {
    super(context, attrs);
        initGoldenHoursPanel();

        // Retrieve the values from the GoldenHoursPanel xml tag: text, text color, text size.
        TypedArray a = context.obtainStyledAttributes(attrs,
            R.styleable.GoldenHoursPanel);

        CharSequence s = a.getString(R.styleable.GoldenHoursPanel_text);
        if (s != null) {
            setText(s.toString());
        }

        setTextColor(a.getColor(R.styleable.GoldenHoursPanel_textColor,
            0xFF000000));

        // A size of 0, whether missing or zero, keeps the default of 16 set in
        // initGoldenHoursPanel.
        int textSize = a.getDimensionPixelOffset(
            R.styleable.GoldenHoursPanel_textSize, 0);
        if (textSize > 0) {
            setTextSize(textSize);
        }
        // Returns the TypedArray for reuse; a must not be read after this.
        a.recycle();
    
    }

    // Set up a default TextPaint object.
    private final void initGoldenHoursPanel() {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(16);
        mTextPaint.setColor(0xFF000000);
        // The 3-pixel padding is added into the measured width and height.
        setPadding(3, 3, 3, 3);
        
        borderPaint = new Paint();
        borderPaint.setARGB(255, 255, 255, 255);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);	}

    // The text to draw
    public void setText(String text) {
        mText = text;
        // Text changes the measured width, so a new layout is requested as well as a redraw;
        // setTextColor needs only invalidate.
        requestLayout();
        invalidate();
    }

    /**
     * The anchor read from this TextView is cached on the first draw, so a later call or relayout
     * has no effect.
     */
    public void setTv1(TextView tv) {
        tv1=tv;
    }

    public void setTv2(TextView tv) {
        tv2=tv;
    }

    public void setTv3(TextView tv) {
        tv3=tv;
    }

    public void setTv4(TextView tv) {
        tv4=tv;
    }

    public void setTv5(TextView tv) {
        tv5=tv;
    }

    public void setTv6(TextView tv) {
        tv6=tv;
    }

    // Font size in pixels
    public void setTextSize(int size) {
        mTextPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    // Font color
    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    

    /**
    * Determines the width of this view
    * @param measureSpec A measureSpec packed into an int
    * @return The width of the view, honoring constraints from measureSpec
    */
    private int measureWidth(int measureSpec) {
    int result = 0;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);

    // Example: text measuring 100.4 px gives 100 + 3 + 3 = 106; under AT_MOST 80 the result is 80.
    if (specMode == MeasureSpec.EXACTLY) {
        // We were told how big to be
        result = specSize;
    } else {
        // Measure the text
        result = (int) mTextPaint.measureText(mText) + getPaddingLeft()
            + getPaddingRight();
        if (specMode == MeasureSpec.AT_MOST) {
        // Respect AT_MOST value if that was what is called for by measureSpec
        result = Math.min(result, specSize);
        }
    }

    return result;
    }

    /**
    * Determines the height of this view
    * @param measureSpec A measureSpec packed into an int
    * @return The height of the view, honoring constraints from measureSpec
    */
    private int measureHeight(int measureSpec) {
    int result = 0;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);

    // Example: ascent -15 and descent 4 give 15 + 4 + 6 padding = 25 pixels.
    mAscent = (int) mTextPaint.ascent();
    if (specMode == MeasureSpec.EXACTLY) {
        // We were told how big to be
        result = specSize;
    } else {
        // Measure the text (beware: ascent is a negative number)
        result = (int) (-mAscent + mTextPaint.descent()) + getPaddingTop()
            + getPaddingBottom();
        if (specMode == MeasureSpec.AT_MOST) {
        // Respect AT_MOST value if that was what is called for by measureSpec
        result = Math.min(result, specSize);
        }
    }
    return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(measureWidth(widthMeasureSpec),
        measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
        if (drawRect==null){
            drawRect=new RectF();
        }
        if (cb == null) {
            cb = new Rect(1,1,1,1);
        }
        
        // The frame covers the full measured size, while the segments below are inset by 2 px
        // horizontally and 1 px vertically.
        drawRect.set(0, 0, getMeasuredWidth(),getMeasuredHeight()  );
        // Requires a background drawable to be set on the view, since the result is dereferenced
        // without a check.
        getBackground().setDither(true);
        // All gradients are loaded from resources on every draw, and each is given new bounds
        // before it is drawn.
        GradientDrawable gr_night=(GradientDrawable)getResources().getDrawable(R.drawable.gr_night);
        GradientDrawable gr_night_blue=(GradientDrawable)getResources().getDrawable(R.drawable.gr_night_blue);
        GradientDrawable gr_blue=(GradientDrawable)getResources().getDrawable(R.drawable.gr_blue);
        GradientDrawable gr_blue_sunrise=(GradientDrawable)getResources().getDrawable(R.drawable.gr_blue_sunrise);
        GradientDrawable gr_sunrise=(GradientDrawable)getResources().getDrawable(R.drawable.gr_sunrise);
        GradientDrawable gr_sunrise_day=(GradientDrawable)getResources().getDrawable(R.drawable.gr_sunrise_day);
        GradientDrawable gr_day=(GradientDrawable)getResources().getDrawable(R.drawable.gr_day);
        GradientDrawable gr_day_sunset=(GradientDrawable)getResources().getDrawable(R.drawable.gr_day_sunset);
        

        if (bluePt == -1) {                                           // meg nem lett kiszamitva a kezdo es vegpontok
            bluePt = 50;
            sunrisePt = 100;
            dayPt = 150;
            // Centre of the TextView, for example left 40 and width 60 give 70; getLeft is
            // relative to the TextView's parent, so the anchors match this view only if both share
            // a coordinate space.
            if (tv1!=null) bluePt=tv1.getLeft()+tv1.getWidth()/2;
            if (tv2!=null) sunrisePt=tv2.getLeft()+tv2.getWidth()/2;
            if (tv3!=null) dayPt=tv3.getLeft()+tv3.getWidth()/2;
            
            // Fallbacks for the right side, for example width 400 gives blue2Pt 350, sunsetPt 300
            // and day2Pt 250.
            blue2Pt = getWidth()-50;
            sunsetPt = blue2Pt -50 ;
            day2Pt = sunsetPt-50;
            if (tv4!=null) day2Pt=tv4.getLeft()+tv4.getWidth()/2;
            if (tv5!=null) sunsetPt=tv5.getLeft()+tv5.getWidth()/2;
            if (tv6!=null) blue2Pt=tv6.getLeft()+tv6.getWidth()/2;
            
        }

        int top=1;
        // Leaves a 1-pixel margin at top and bottom: a 40-pixel-tall view draws segments from y 1
        // to y 39.
        int bottom=getBottom()-getTop()-top;

        // bsrp is the gap between two anchors, and each boundary is an integer percentage of it,
        // multiplied before dividing. With the fallbacks 50, 100 and 150, bsrp is 50 and night
        // ends at 50 - 4250/100 = 8.
        int bsrp=sunrisePt-bluePt;
        cb.set(2, top, bluePt-bsrp*85/100, bottom);
        gr_night.setBounds(cb);
        gr_night.draw(canvas);
        
        // Each segment starts where the previous one ended, so the strip tiles with no gaps; if
        // the anchors are not increasing, a segment gets right < left.
        cb.left=cb.right;
        cb.right=bluePt-bsrp*0/100;
        gr_night_blue.setBounds(cb);
        gr_night_blue.draw(canvas);
        
        cb.left=cb.right;
        cb.right=bluePt+bsrp*0/100;
        gr_blue.setBounds(cb);
        gr_blue.draw(canvas);
        
        bsrp=dayPt-sunrisePt;
        
        cb.left=cb.right;
        // With sunrisePt 100 and bsrp 50 this gives 100 - 17 = 83, so the sunrise segment then
        // spans 83..117.
        cb.right=sunrisePt-bsrp*35/100;
        gr_blue_sunrise.setBounds(cb);
        gr_blue_sunrise.draw(canvas);
        
        cb.left=cb.right;
        cb.right=sunrisePt+bsrp*35/100;
        gr_sunrise.setBounds(cb);
        gr_sunrise.draw(canvas);
        
        cb.left=cb.right;
        cb.right=dayPt-bsrp*15/100;
        gr_sunrise_day.setBounds(cb);
        gr_sunrise_day.draw(canvas);
        
        // This gap between day2Pt and sunsetPt also sets the width of the closing blue-to-night
        // segment. With 250 and 300 it spans 350..392.
        bsrp=sunsetPt-day2Pt;
        
        cb.left=cb.right;
        cb.right=day2Pt+bsrp*15/100;
        gr_day.setBounds(cb);
        gr_day.draw(canvas);
        
        cb.left=cb.right;
        cb.right=sunsetPt-bsrp*35/100;
        gr_day_sunset.setBounds(cb);
        gr_day_sunset.draw(canvas);
        
        cb.left=cb.right;
        cb.right=sunsetPt+bsrp*35/100;
        GradientDrawable gr_sunset=(GradientDrawable)getResources().getDrawable(R.drawable.gr_sunset);
        gr_sunset.setBounds(cb);
        gr_sunset.draw(canvas);
        
        cb.left=cb.right;
        cb.right=blue2Pt+bsrp*0/100;
        GradientDrawable gr_sunset_blue=(GradientDrawable)getResources().getDrawable(R.drawable.gr_sunset_blue);
        gr_sunset_blue.setBounds(cb);
        gr_sunset_blue.draw(canvas);
        
        cb.left=cb.right;
        cb.right=blue2Pt-bsrp*0/100;
        GradientDrawable gr_blue_night=(GradientDrawable)getResources().getDrawable(R.drawable.gr_blue_night);
        gr_blue.setBounds(cb);
        gr_blue.draw(canvas);
        
        cb.left=cb.right;
        cb.right=blue2Pt+bsrp*85/100;
        gr_blue_night.setBounds(cb);
        gr_blue_night.draw(canvas);
        
        cb.left=cb.right;
        // The closing night segment mirrors the opening one, which starts at x 2.
        cb.right=getWidth()-2;
        gr_night.setBounds(cb);
        gr_night.draw(canvas);
        
        // Drawn last so the frame sits on top of every segment; corner radii are 4 pixels.
        canvas.drawRoundRect(drawRect, 4, 4, borderPaint);
    }
}
