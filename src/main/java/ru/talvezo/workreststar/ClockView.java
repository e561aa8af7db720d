/*
 * Draws a circular work/rest clock and runs its timer. A Handler loop started in the constructor
 * ticks once a second. While the clock runs it advances mSeconds and switches between the work and
 * rest phase when a phase's minutes are used up. It posts a notification at each switch and
 * broadcasts "ru.talvezo.workreststar.finishTask" when a rest ends. drawClock paints the ring, the
 * time, the status and two round buttons from the shared fields, and ends with invalidate so it is
 * drawn again and again. onTouchEvent hit-tests those buttons to start, stop, pause and resume.
 * stateClock is 0 when stopped, 1 when running and 2 when paused. It survives instance-state
 * saving through SavedState, together with the phase and the second count. The owner supplies
 * durations with setTimer or setTimerNext and colors with setColors.
 */
package ru.talvezo.workreststar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ClockView extends View {
    public ClockView(Context context, AttributeSet attrs) {
        // super runs first; the field initializers run right after it and before the lines below,
        // so the resource strings and the Handler bound to the constructing thread's looper
        // already exist here.
        super(context, attrs);
        //Инициализация переменных
        stateClock = 0;
        mSeconds = 0;
        isWorking = true;
        statusText = getResources().getString(R.string.working);
        // The ticking loop starts at construction and runs once a second, whatever the state, until
        // the view leaves its window.
        runTimer();
        // baseContext is set after runTimer, but the posted Runnable first runs on a later pass of
        // the looper, by which time this assignment has happened.
        baseContext = context;
    }

    // задаем основные переменные
    int workTime, restTime;
    /**
     * workColor fills the elapsed arc and restColor the background; btnColor is the fill of both
     * buttons.
     */
    int workColor, restColor, btnColor;
    private int stateClock = 0;
    /**
     * Seconds elapsed in the current phase; at a phase switch it is set to -1, so the next running
     * tick brings it to 0.
     */
    private int mSeconds;
    private boolean isWorking;
    String clockText = "00:00";
    String btnText = getResources().getString(R.string.start);
    String btnPauseText = getResources().getString(R.string.pause);
    String statusText;
    private Paint mPaint;
    int centerBtnStartX, centerBtnStartY, btnStartRadius;
    int centerBtnPauseX, centerBtnPauseY, btnPauseRadius;
    /**
     * Only drawClock reads this, to pick the radius in portrait: 1 uses half the width, and any
     * other value uses half the height.
     */
    int stateRun;
    WorkRestActivity wra;
    SharedPreferences sp;
    Context baseContext;
    Handler handler = new Handler();

    //Задаем цвета
    public void setColors (int workColor, int restColor) {
         // The arguments are color resource ids, resolved here once into color values for
         // painting.
         this.workColor = getResources().getColor(workColor);
        this.restColor = getResources().getColor(restColor);
    }

    //Задаем таймер извне, сбрасываем таймер, останавливаем его
    public void setTimer (int workTime, int restTime, int stateRun) {
        this.workTime = workTime;
        this.restTime = restTime;
        this.stateRun = stateRun;
        stateClock = 0;
        mSeconds = 0;
        // A work time of 0 puts the cycle straight into the rest phase.
        isWorking = workTime != 0;
        // The big button's caption goes back to Start here; setTimerNext leaves it as it is.
        btnText = getResources().getString(R.string.start);
    }

    //Продолжаем таймер
    public void setTimerNext (int workTime, int restTime, int stateRun) {
        this.workTime = workTime;
        this.restTime = restTime;
        this.stateRun = stateRun;
        // Unlike setTimer, this leaves the clock running (state 1) from second 0 with the new
        // durations, so the next task begins without a tap.
        stateClock = 1;
        mSeconds = 0;
        if (workTime == 0) {
            isWorking = false;
        } else {
            isWorking = true;
        }

    }


    public void stopTimer () {
        // Stops the clock and rewinds it, then posts the congratulations notification that opens
        // LoadTaskListActivity.
        stateClock = 0;
        mSeconds = 0;
        isWorking = workTime != 0;

        NotificationTime(new Intent(baseContext, LoadTaskListActivity.class), getResources().getString(R.string.congratulations));
    }

    // переопределяем onDraw для разрисовки часов
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawClock ends with invalidate, so each draw requests the next one.
        drawClock(canvas);

    }

    //*****************************************************************************************
    //********** Сохраняем состояние View, чтобы при повороте все продолжало работать *********
    //*****************************************************************************************

    @Override
    protected Parcelable onSaveInstanceState() {
        // The View's own state is kept as the super state, and the work flag is stored as 1 or 0
        // next to the seconds and the clock state.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.mSeconds = mSeconds;
        if (isWorking) {
            ss.working = 1;
        } else {
            ss.working = 0;
        }
        ss.stateClock = stateClock;
        return ss;
    }

    /**
     * Parcelable holder for the three timer values; CREATOR rebuilds it through the Parcel
     * constructor.
     */
    public static class SavedState extends BaseSavedState {
        int mSeconds;
        int working;
        int stateClock;


        SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);
            // Read order must match writeToParcel: seconds, work flag, clock state.
            mSeconds = source.readInt();
            working = source.readInt();
            stateClock = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mSeconds);
            out.writeInt(working);
            out.writeInt(stateClock);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any other Parcelable goes straight to the superclass and leaves the timer unchanged.
        if(!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            mSeconds = ss.mSeconds;
            if (ss.working == 1) {
                isWorking = true;
            } else {
                isWorking = false;
            }
            stateClock = ss.stateClock;
            // Running and paused both show Stop; paused also shows Start on the pause button.
            if (stateClock == 1 || stateClock == 2) {
                btnText = getResources().getString(R.string.stop);
            }
            if (stateClock == 2) {
                btnPauseText = getResources().getString(R.string.start);
            }
        }
    }


    // ********************************************************************************************
    // ***************Формируем строку для отображения и разрисовываем часы************************
    // ********************************************************************************************

    private void runTimer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the running state advances the count; when stopped or paused, the status
                // and time text are still refreshed each second.
                if (stateClock == 1) {
                    mSeconds++;
                }
                //Проверяем, нужно ли уведомить о прекращении работы и начале отдыха или наоборот
                if (stateClock == 2) {
                    statusText = getResources().getString(R.string.pause);
                } else if (!isWorking) {
                    statusText = getResources().getString(R.string.rest);

                } else {
                    statusText = getResources().getString(R.string.working);
                }

                // For example, mSeconds 125 gives 2 minutes and 5 seconds, shown as "02:05"; the
                // modulo by 3600 makes minutes wrap at 60.
                int minutes = ((mSeconds % 3600) / 60);
                int secs = mSeconds % 60;

                clockText = String.format("%02d:%02d", minutes, secs);

                // With workTime 25 the work phase ends when mSeconds reaches 1500, and rest then
                // starts from -1 so that the next tick shows 00:00.
                if (mSeconds == workTime*60 && isWorking) { //рабочее время кончилось
                    isWorking = false;
                    mSeconds = -1;
                    NotificationTime(new Intent(baseContext, WorkRestActivity.class), getResources().getString(R.string.rest));

                }
                // This check runs in the same tick after the work check, but a phase that was just
                // switched has mSeconds -1 and cannot match; the broadcast tells listeners that
                // the task is over.
                if (mSeconds == restTime*60 && !isWorking) { //время отдыха кончилось
                    isWorking = true;
                    mSeconds = -1;
                    NotificationTime(new Intent(baseContext, WorkRestActivity.class), getResources().getString(R.string.working));
                    Intent newIntent = new Intent("ru.talvezo.workreststar.finishTask"); // присылаем сигнал, что задание окончено
                    baseContext.sendBroadcast(newIntent);
                }

                // The Runnable posts itself again, so the loop runs until onDetachedFromWindow
                // clears the handler.
                handler.postDelayed(this, 1000);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing null removes every pending callback, which ends the once-a-second loop.
        handler.removeCallbacksAndMessages(null);
    }

    // ********************************************************************************************
    // ***************Функция непосредственно создающая уведомление********************************
    // ********************************************************************************************

    public void NotificationTime(Intent noteIntent, String text) { // функция уведомления о том, что закончилось время работы/отдыха или все задание
            // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity forward
            // instead of stacking a new one.
            noteIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels the PendingIntent issued before and
        // replaces it with one for this intent.
        PendingIntent contentIntent = PendingIntent.getActivity(baseContext,
                0, noteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder builder = new Notification.Builder(baseContext);
        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.twm_icon_small)
                .setTicker(text) // текст в уведомлении.
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true) // уведомление закроется при нажатии
                .setContentTitle(text) // заголовок в уведомлении
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE); // звук и вибрация
        Notification notification = builder.getNotification();
        NotificationManager manager = (NotificationManager) baseContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1 makes each notification replace the previous one instead of piling up.
        manager.notify(1, notification);
    }
    // ********************************************************************************************
    // ***************Разрисовываем часы************************
    // ********************************************************************************************

    public void initClock() {
        // drawClock creates a new Paint on every draw, so no paint settings carry over from one
        // frame to the next.
        mPaint = new Paint();
    }

    public void drawClock(Canvas canvas) {
        initClock();

        // узнаем размеры View
        int viewCenterX = canvas.getWidth()/2;
        int viewCenterY = canvas.getHeight()/2;
        int viewRadius;

        // устанавливаем радиуc часов в зависимости от размеров View
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewRadius = viewCenterY;
        } else if (stateRun == 1) {
            viewRadius = viewCenterX;
        } else {
            viewRadius = viewCenterY;
        }

        // Рисуем общий фон
        mPaint.setColor(restColor);
        canvas.drawCircle(viewCenterX, viewCenterY, viewRadius, mPaint);

        // рисуем второй сегмент окружности
        mPaint.setColor(workColor); // даем цвет
        // Both buttons are filled with the rest color on every draw.
        btnColor = restColor;
        RectF rect = new RectF(viewCenterX-viewRadius-2, viewCenterY-viewRadius-2, viewCenterX+viewRadius+2, viewCenterY+viewRadius+2);
        //рисуем его
        if (isWorking) { // если рабочее время, то просто дугу
            // Degrees per second of work: with workTime 25 this is 0.24, so after 750 seconds the
            // arc covers 180 degrees.
            float angle = 360f / (60f * (workTime));
            canvas.drawArc(rect, 0, mSeconds* angle, true, mPaint);
        } else { // время отдыха – убывающий сегмент
            // The rest arc shrinks instead: with restTime 5 it loses 1.2 degrees a second, leaving
            // 180 degrees after 150 seconds.
            canvas.drawArc(rect, 0, 360f - 360f / (60f * (restTime)) * mSeconds, true, mPaint);
        }

        // закрашиваем центр
        mPaint.setColor(restColor);
        // Covering the center leaves only a 50-pixel band of the arc visible as a ring.
        canvas.drawCircle(viewCenterX, viewCenterY, viewRadius - 50, mPaint);

        //рисуем текст в центре
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(viewRadius/2);
        float textHeight = mPaint.descent() - mPaint.ascent();
        // Moves the baseline so the text is centered vertically on the given y.
        float textOffset = (textHeight/2) - mPaint.descent();
        canvas.drawText(clockText, viewCenterX, viewCenterY + textOffset, mPaint);

        mPaint.setTextSize(viewRadius/8);
        // The status text, at one eighth of the radius, sits below the time, offset by twice the
        // time text's centering correction.
        canvas.drawText(statusText, viewCenterX, viewCenterY + (2*textOffset), mPaint);

        // вычисляем координаты и высоту кнопки старта, рисуем белую кнопку
        centerBtnStartX = viewCenterX;
        // The start button sits one time-text height above center, moved 10 pixels down, and its
        // radius is kept in btnStartRadius for onTouchEvent.
        centerBtnStartY = viewCenterY - (int)textHeight + 10;
        //рисуем белый круг
        mPaint.setColor(Color.WHITE);
        // A white circle 2 pixels larger, drawn under the fill, gives the button its white
        // outline.
        canvas.drawCircle(centerBtnStartX, centerBtnStartY, (viewRadius/4)+2, mPaint);
        btnStartRadius = viewRadius/4;

        //закрашиваем центр
        mPaint.setColor(btnColor);
        canvas.drawCircle(centerBtnStartX, centerBtnStartY, btnStartRadius, mPaint);

        // рисуем текст на кнопке старт
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is not changed here, so the start caption uses the status size of
        // radius/8.
        textOffset = ((mPaint.descent() - mPaint.ascent())/2) - mPaint.descent();
        canvas.drawText(btnText, centerBtnStartX, centerBtnStartY + textOffset , mPaint);

        //вычисляем размеры кнопки паузы, рисуем белый сегмент
        centerBtnPauseX = viewCenterX;
        // The pause button mirrors the start button below center, with a smaller radius of one
        // fifth.
        centerBtnPauseY = viewCenterY + (int)textHeight + 10;
        mPaint.setColor(Color.WHITE);
        btnPauseRadius = viewRadius/5;
        canvas.drawCircle(centerBtnPauseX, centerBtnPauseY, btnPauseRadius + 2, mPaint);

        //закрашиваем центр
        mPaint.setColor(btnColor);
        canvas.drawCircle(centerBtnPauseX, centerBtnPauseY, btnPauseRadius, mPaint);

        // рисуем текст на кнопке пауза
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(viewRadius/10);
        textHeight = mPaint.descent() - mPaint.ascent();
        textOffset = (textHeight/2) - mPaint.descent();
        canvas.drawText(btnPauseText, centerBtnPauseX, centerBtnPauseY + textOffset, mPaint);


        // ***************Разрисовываем часы Закончили ++++++++**********************

        invalidate();
    }

    // ********************************************************************************************
    // ***************Ловим нажатие на кнопки************************
    // ********************************************************************************************

    // При нажатии получаем xy и проверяем расстояние между ними и центром кнопок
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // нажали кнопку
                // The hit test compares the squared distance to the start button's center and
                // counts only points strictly inside: with radius 50, a touch 30 and 40 pixels off
                // gives 2500, which is not less than 2500, so it misses.
                if ( (eventX-centerBtnStartX)*(eventX-centerBtnStartX) + (eventY-centerBtnStartY)*(eventY-centerBtnStartY) <  btnStartRadius*btnStartRadius ) {
                    btnColor = workColor;
                    // From stopped the clock starts; from running or paused it stops and rewinds
                    // to second 0 of work, or of rest when workTime is 0.
                    if (stateClock == 0) { // если текущее состояние 0 – то запускаем таймер
                        btnText = getResources().getString(R.string.stop);
                        stateClock = 1;
                    } else if (stateClock == 1 || stateClock==2 ) {
                        btnText = getResources().getString(R.string.start);
                        btnPauseText = getResources().getString(R.string.pause);
                        stateClock = 0;
                        mSeconds = 0;
                        isWorking = workTime != 0;
                    }
                } else if ((eventX-centerBtnPauseX)*(eventX-centerBtnPauseX) + (eventY-centerBtnPauseY)*(eventY-centerBtnPauseY) <  btnPauseRadius*btnPauseRadius) {
                    btnColor = workColor;
                    // The pause button only toggles between running and paused; when the clock is
                    // stopped it does nothing.
                    if (stateClock == 1) { // Если таймер запущен, то ставим на паузу
                        btnPauseText = getResources().getString(R.string.start);
                        stateClock = 2;
                    } else if (stateClock == 2 ) {
                        btnPauseText = getResources().getString(R.string.pause);
                        stateClock = 1;
                    }
                }

                break;
            case MotionEvent.ACTION_UP: // отпустили кнопку
                btnColor = restColor;
                break;
        }
        // Returning true for every event keeps this view receiving the rest of the gesture,
        // including ACTION_UP.
        return true;
    }

}
