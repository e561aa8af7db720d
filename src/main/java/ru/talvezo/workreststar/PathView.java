/*
 * Shows a work/rest interval timer as a custom view. A self-reposting Handler task advances
 * mSeconds once per second and switches phase after 30 seconds of work or 20 seconds of rest,
 * updating clockText and statusText as it goes. onDraw only calls drawClock, which paints a green
 * circle, a red pie slice and the two texts, then invalidates itself so every frame reads the
 * latest timer state. The counter and phase are saved and restored through SavedState. The
 * remaining draw methods are independent Canvas demos; each first calls an init method that
 * rebuilds the fields it uses.
 */
package ru.talvezo.workreststar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class PathView extends View {

    private Paint mPaint;
    private Rect mRect;
    private StringBuilder mStringBuilder;
    private RectF mRectf, mRectf1;
    float[] points, points1;
    private Path mPath, mPath1;
    Matrix mMatrix;
    /**
     * Counter kept across drawMatrixTransform calls; each call increments it, so the first skewed
     * copy moves one pixel further right per frame.
     */
    int i = 0;
    boolean back = false;
    private Point point1, point21, point22;
    /**
     * Seconds elapsed in the current phase; the timer resets it to 0 at each phase switch.
     */
    private int mSeconds;
    String clockText = "";
    /**
     * Field initializers run after View's constructor returns, so getResources() is already usable
     * here.
     */
    String statusText = getResources().getString(R.string.working);
    private boolean isWorking = true;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * view.
     */
    Handler handler = new Handler();

    public PathView(Context context) {
        super(context);
        // Ticking starts as soon as the view exists, independent of whether it is shown yet.
        runTimer();
    }

    @Override

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawClock(canvas);
    }

    // Ежесекундный таймер: 30 секунд работы, затем 20 секунд отдыха
    private void runTimer(){
        // The first tick is posted with no delay, so clockText reads 00:00 almost immediately.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Minutes stay 0 in practice because mSeconds is reset before it can pass 30.
                int minutes = (mSeconds%3600)/60;
                int secs = mSeconds%60;
                clockText = String.format("%02d:%02d", minutes, secs);
                // secs is read before the reset. Trace: on the working tick where mSeconds is 30,
                // the text shows 00:30, the phase flips to rest and mSeconds becomes 0, then 1
                // after the increment below.
                if(secs == 30 && isWorking){
                    isWorking = false;
                    statusText = getResources().getString(R.string.rest);
                    mSeconds = 0;
                }
                // Runs after the first check in the same tick, but it cannot also fire there
                // because secs is 30, not 20.
                if(secs == 20 && isWorking == false){
                    isWorking = true;
                    statusText = getResources().getString(R.string.working);
                    mSeconds = 0;
                }
                // Incrementing after a reset means each new phase's first tick shows 00:01. Only
                // the very first working phase shows 00:00.
                mSeconds++;
                // Reposts itself every second until the view leaves its window.
                handler.postDelayed(this, 1000);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending tick so the repost chain stops and the Handler no longer holds this
        // view.
        handler.removeCallbacksAndMessages(null);
    }

    // сохранение
    static class SavedState extends BaseSavedState{
        /**
         * Only the counter and phase are stored; statusText is rebuilt from the phase on restore,
         * and clockText is refreshed by the next tick.
         */
        int mSeconds;
        boolean isWorking;
        SavedState(Parcelable superState) {
            super(superState);
        }
    /**
     * Must read fields in the same order writeToParcel writes them: super state first, then
     * mSeconds and the phase.
     */
    public SavedState(Parcel source){
        super(source);
        mSeconds = source.readInt();
        // The phase travels as an int, 1 for working and 0 for resting.
        isWorking = source.readInt() == 1;
    }

    @Override
        public void writeToParcel(Parcel out, int flags){
            super.writeToParcel(out, flags);
            out.writeInt(mSeconds);
            out.writeInt(isWorking ? 1 : 0);

        }
    /**
     * Android finds this field by name to rebuild SavedState from a Parcel.
     */
    public static final Parcelable.Creator<SavedState> CREATOR
            = new Parcelable.Creator<SavedState>(){
        public SavedState createFromParcel(Parcel source){
            return new SavedState(source);
        }
        public SavedState[] newArray(int size){
            return new SavedState[size];
        }
     };
    }
        @Override
        protected Parcelable onSaveInstanceState(){
            Parcelable superState = super.onSaveInstanceState();
            // Wrapping the superclass state keeps View's own saved data intact.
            SavedState ss = new SavedState(superState);
            ss.mSeconds = mSeconds;
            ss.isWorking = isWorking;
            return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state){
        // Any other state type came from the superclass and is handed back to it unchanged.
        if(!(state instanceof SavedState)){
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        mSeconds = ss.mSeconds;
        isWorking = ss.isWorking;
        // statusText is not parceled, so it is derived again from the restored phase.
        statusText = getResources().getString(isWorking ? R.string.working : R.string.rest);
    }



    // инициализация
    private void initSimple(){
        // Objects are replaced on every call, so the offsets that drawSimple applies to mRectf
        // start from 100,200,200,300 each time instead of accumulating.
        mPaint = new Paint();
        mRect = new Rect(100, 200, 200, 300);
        mStringBuilder = new StringBuilder();
        mRectf = new RectF(100, 200, 200, 300);
        points = new float[]{100,50,150,100,150,200,50,200,50,100};   // координаты x1, y1, x2, y2 отрезков
        points1 = new float[]{300,200,600,200,300,300,600,300,400,100,400,400,500,100,500,400};
    }

    private void initPath(){
        mPaint = new Paint();
        mRectf = new RectF(350,100,400,150);
        mPath = new Path();
        mPath1 = new Path();
    }

    private void initCurves(){
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(1);
        mPath = new Path();
        // create points
        point1 = new Point(200,300);
        point21 = new Point(500,600);
        point22 = new Point(900,200);


    }

    private void initMatrix(){
        mPaint = new Paint();
        mPaint.setStrokeWidth(3);
        mPaint.setStyle(Paint.Style.STROKE);
        mPath = new Path();
        mPath1 = new Path();
        mMatrix = new Matrix();
        mRectf = new RectF(100,100,200,200);
        mRectf1 = new RectF();
    }

    public void initClock(){
        mPaint = new Paint();
    }



    // отрисовка часов
    public void drawClock(Canvas canvas){
        // A fresh Paint each frame clears the color, alignment and text size set during the
        // previous frame.
        initClock();
        // Example: a 1080x1920 portrait canvas gives a center of 540,960 and a radius of 540, half
        // the width. Landscape uses half the height instead.
        int vLineX = canvas.getWidth()/2; // посередине по ширине
        int hLineY = canvas.getHeight()/2; // посередине по высоте
        int radius = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {radius = hLineY;}
        else {radius = vLineX;}
        // рисуем рамку круга
        mPaint.setColor(Color.GREEN);
        canvas.drawCircle(vLineX, hLineY, radius, mPaint);

        // рисуем часы
        mPaint.setColor(Color.RED);
        // Square bounding the circle; drawArc needs it to place the pie slice.
        RectF mRectf2 = new RectF(vLineX - radius, hLineY - radius, vLineX + radius, hLineY + radius);
        if (isWorking) {
            // Work phase: 12 degrees per second, so at 30 seconds the slice covers the full 360.
            canvas.drawArc(mRectf2, 0, (mSeconds%60)*12, true, mPaint);
        } else {
            // Evaluated as 360 minus (mSeconds%60)*18: the slice shrinks by 18 degrees per second
            // and reaches 0 at 20 seconds of rest.
            canvas.drawArc(mRectf2,0,360-(mSeconds)%60*18, true, mPaint);
        }



        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(radius/2);

        // центрируем по вертикали
        float textHeight = mPaint.descent() - mPaint.ascent();
        // ascent is negative, so this shifts the baseline down by half the text height minus the
        // descent, centering the glyphs vertically on hLineY.
        float textOffset = (textHeight/2) - mPaint.descent();


        canvas.drawText(clockText,  vLineX, hLineY + textOffset, mPaint);

        // Integer division: with a radius of 540 the status text is 67 pixels, against 270 for the
        // clock text.
        mPaint.setTextSize(radius/8);
        // Reuses the clock text's offset, so the status line sits below the center at twice that
        // distance.
        canvas.drawText(statusText, vLineX, hLineY+2*textOffset, mPaint);

        // Asks for another draw right away, so the view redraws continuously and each frame picks
        // up the values the timer task changed.
        invalidate();


    }


    // Draw Section
    public void drawMap(Canvas canvas){
        initMatrix();  // инициализация переменных

        mPath.reset();
        mPath.addRect(mRectf, Path.Direction.CW);

        mPaint.setColor(Color.BLACK);
        canvas.drawPath(mPath, mPaint);

        // The pivot 150,150 is the center of the 100..200 square, so it rotates in place before
        // being scaled and moved 200 to the right.
        mMatrix.setRotate(45, 150, 150);
        mMatrix.postScale(1.2f,0.8f,150,150);
        mMatrix.postTranslate(200,0);
        mPath.transform(mMatrix);

        mPaint.setColor(Color.GREEN);
        canvas.drawPath(mPath,mPaint);

        // Maps the original rectangle through the same matrix and keeps the axis-aligned bounding
        // box, so the blue rectangle encloses the green rotated shape.
        mMatrix.mapRect(mRectf1,mRectf);
        mPaint.setColor(Color.BLUE);
        canvas.drawRect(mRectf1,mPaint);



    }

    // Draw
    public void drawMatrixTransform(Canvas canvas){
        initMatrix();  // инициализация переменных

        mPath.reset();
        mPath.addRect(100,100,200,200, Path.Direction.CW);
        mPaint.setColor(Color.BLACK);
        canvas.drawPath(mPath, mPaint);

        i++;
        mMatrix.reset();
        // setTranslate replaces the matrix and postSkew applies after it, so the square moves
        // first and is skewed second.
        mMatrix.setTranslate(i+2,0);
        // A y-skew of 0.5 about 300,100 adds half of each point's horizontal distance from x=300
        // to its y.
        mMatrix.postSkew(0,0.5f, 300,100);
        // Writing into mPath1 leaves mPath as the untouched square, so every copy below starts
        // from the same shape.
        mPath.transform(mMatrix, mPath1);
        mPaint.setColor(Color.GREEN);
        canvas.drawPath(mPath1,mPaint);
        canvas.drawCircle(300,100,5,mPaint);

        mMatrix.reset();
        mMatrix.setTranslate(400,0);
        // Example: after the 400 shift the square spans x 500..600. Its left edge lifts by
        // 0.5*(500-600) = -50, while the edge at the pivot x=600 stays put.
        mMatrix.postSkew(0,0.5f, 600,100);
        mPath.transform(mMatrix, mPath1);

        canvas.drawPath(mPath1,mPaint);
        canvas.drawCircle(600,100,5,mPaint);

        mPaint.setColor(Color.BLUE);
        mMatrix.reset();
        mMatrix.setTranslate(0,150);
        // The x-skew about 100,250 shifts each point horizontally by half its vertical distance
        // from y=250.
        mMatrix.postSkew(0.5f,0, 100,250);
        mPath.transform(mMatrix, mPath1);
        canvas.drawPath(mPath1,mPaint);
        canvas.drawCircle(100,250,5,mPaint);

        mMatrix.reset();
        mMatrix.setTranslate(0,300);
        mMatrix.postSkew(0.5f,0,100,500);
        mPath.transform(mMatrix, mPath1);

        canvas.drawPath(mPath1,mPaint);
        canvas.drawCircle(100,500,5,mPaint);

    }

    public void drawCurves(Canvas canvas){
        initCurves();
        String text = "Это просто длинный текст. Текст с буквами, знаками препинания и без цифр.";
        canvas.drawARGB(80,102,204,255);
        // круг по часовой стрелке
        mPath.reset();
        mPath.addCircle(200, 200, 100, Path.Direction.CW);
        mPaint.setColor(Color.BLACK);
        // The text follows the circle in the clockwise direction it was built with, starting where
        // addCircle begins the contour.
        canvas.drawTextOnPath(text, mPath, 0,0,mPaint);

        //синий
        mPath.reset();
        // Counter-clockwise makes the text run the opposite way around this circle.
        mPath.addCircle(500, 200, 100, Path.Direction.CCW);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLUE);
        canvas.drawTextOnPath(text,mPath,0,0,mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mPath,mPaint);

        //зеленый
        mPath.offset(-300,250);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.GREEN);
        // A horizontal offset of 200 starts the text 200 pixels further along the path.
        canvas.drawTextOnPath(text,mPath,200,0,mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mPath,mPaint);

        //красный
        mPath.offset(300,0);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.RED);
        // A vertical offset of 30 pushes the glyphs 30 pixels off the path line.
        canvas.drawTextOnPath(text,mPath,0,30,mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mPath,mPaint);


    }

    // Draw
    public void drawPath(Canvas canvas){
        initPath();  // инициализация переменных
        canvas.drawARGB(80,102,204,255);

        //path
        mPath.reset();
        mPath.moveTo(100,100);
        mPath.lineTo(150, 200);
        mPath.lineTo(50,200);
        mPath.moveTo(250,100);
        mPath.lineTo(300, 200);
        mPath.lineTo(200,200);
        // close() affects only the current contour, so the second triangle is closed and the first
        // stays open.
        mPath.close();
        mPath.addRect(mRectf, Path.Direction.CW);   // стает отдельно
        mPath.addCircle(450,150, 25, Path.Direction.CW);

        // paint
        mPaint.setStrokeWidth(3);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLACK);
        canvas.drawPath(mPath, mPaint);

        // рисуем вторую путь
        mPath1.reset();
        mPath1.moveTo(50,50);
        mPath1.lineTo(500,250);

        mPath1.moveTo(500, 50);
        mPath1.lineTo(50, 250);

        mPaint.setColor(Color.DKGRAY);
        canvas.drawPath(mPath1, mPaint);

        // Appends the crossing lines to mPath, then the combined shape is shifted by 500,100 and
        // drawn in blue beside the originals.
        mPath.addPath(mPath1);
        mPath.offset(500,100);
        mPaint.setColor(Color.BLUE);
        canvas.drawPath(mPath, mPaint);

    }

    // Draw
    public void drawSimple(Canvas canvas){
        initSimple();  // инициализация переменных
        canvas.drawARGB(80,102,204,255);
        // изменение свойств кисти
        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeWidth(10);     // размер пикселей
        mPaint.setTextSize(30);
        mStringBuilder.setLength(0);
        mStringBuilder.append("width = ").append(canvas.getWidth()).append(", height = ").append(canvas.getHeight());
        canvas.drawText(mStringBuilder.toString(),100,100,mPaint);

        mPaint.setStyle(Paint.Style.FILL);    // доступны FILL, STROKE, FILL_AND_STROKE
        canvas.drawArc(mRectf, 0, 270, true, mPaint);

        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Offsets accumulate within one call: the rectangle's left edge goes 100, 130, 280, then
        // 310.
        mRectf.offset(30,0);
        canvas.drawArc(mRectf, 270, 90, true,mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mRectf.offset(150,0);
        canvas.drawArc(mRectf, 180, 90, true, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mRectf.offset(30,0);
        canvas.drawArc(mRectf, 270,270,true,mPaint);

    }
}
