/*
 * Draws animated concentric circles for a scanning screen: a fixed translucent white ring, plus
 * either a growing, fading-in scan ring while scanning or a pulsing red ring with a percentage
 * label once ready. onMeasure derives the center and radius, and onDraw draws the current state
 * and advances the shared steps counter. onDraw then calls invalidate, so the view redraws every
 * frame without a timer. Callers switch phases with setState and feed progress through the two
 * public length fields.
 */
package com.landevia.arscanner.helper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.landevia.arscanner.R;

public class ScanView extends View {
    /**
     * Set by the caller; only the ready state reads these, showing downloadLengh as a percentage
     * of totalLengh.
     */
    public int totalLengh = 0;
    public int downloadLengh = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_SCANING = 2;
    public static final int STATE_SUCCESS = 3;
    private int curState = STATE_SCANING;
    Paint textPaint = new Paint();
    /**
     * Counter shared by both animated states. Ready adds 2 and wraps at 100, scanning adds 1 and
     * wraps at 90, so a state change carries the current value over.
     */
    int steps = 0;
    private int centerX;
    private int centerY;
    private int minLength;
    private int radius;
    /**
     * Extra gap inside the white ring for the red ring; updateValues shrinks or grows it by state.
     */
    private int insideRedCircleSpace = 15;
    private int whiteStartAngle = 0;
    private RectF whiteCircleRect;
    private int whiteCircleSpace = 35;
    private boolean is2Max = true;
    private Paint scanCirclePaint = new Paint();
    private Paint redCirclePaint = new Paint();
    private Paint whiteCirclePaint = new Paint();

    private static final int SCAN_CIRCLE_BORDER_WIDTH = 20;
    private static final int INSIDER_RED_CIRCLE_BORDER_WIDTH = 10;
    private static final int WHITE_CIRCLE_BORDER_WIDTH = 20;
    private static final int WHITE_CIRCLE_SWEP_ANGLE = 85;//白色园占用角度
    private static final int OUTSIDER_CIRCLE_BORDER_WIDTH = 5;

    public ScanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        //外围相机框
        scanCirclePaint.setColor(Color.WHITE);
        scanCirclePaint.setAntiAlias(true);              //防锯齿
        scanCirclePaint.setStyle(Paint.Style.STROKE);//设置空心圆
        scanCirclePaint.setStrokeWidth(SCAN_CIRCLE_BORDER_WIDTH);

        redCirclePaint.setColor(Color.RED);
        redCirclePaint.setAlpha(90);
        redCirclePaint.setAntiAlias(true);              //防锯齿
        redCirclePaint.setStyle(Paint.Style.STROKE);//设置空心圆
        redCirclePaint.setStrokeWidth(INSIDER_RED_CIRCLE_BORDER_WIDTH);

        whiteCirclePaint.setColor(Color.WHITE);
        whiteCirclePaint.setAlpha(90);
        whiteCirclePaint.setAntiAlias(true);              //防锯齿
        whiteCirclePaint.setStyle(Paint.Style.STROKE);//设置空心圆
        whiteCirclePaint.setStrokeWidth(WHITE_CIRCLE_BORDER_WIDTH);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(convertSpToPixels(12));
    }

    public int convertSpToPixels(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the smaller spec size so the circles fit, e.g. 1080 by 1920 gives center 540,960
        // and radius 540.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);     //先调用父类 然后可以重新赋值
        int width = MeasureSpec.getSize(widthMeasureSpec);          //返回view宽
        int higth = MeasureSpec.getSize(heightMeasureSpec);    //返回view高
        centerX = width / 2;
        centerY = higth / 2;
        minLength = Math.min(width, higth);
        radius = minLength / 2;
    }

    public void setState(int state) {
        curState = state;
    }

    public int getState() {
        return curState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        switch (curState) {
            case STATE_READY: //拍摄完毕  显示白色框与红色加载框
                drawWhiteCircle(canvas);
                if (true) { // 重绘红色园
                    // Alpha falls as steps rises, and the red radius below also subtracts steps.
                    // So steps 40 gives alpha 60 and a ring 40 px further in: it fades while
                    // shrinking, then snaps back at 0.
                    redCirclePaint.setAlpha(100 - steps);
                    steps += 2;
                    if (steps >= 100) {
                        steps = 0;
                    }
                }
                drawInsiderRedCircle(canvas);

                //画加载状态字符串与进度
                int xPos = (canvas.getWidth() / 2);
                // Ascent is negative, so subtracting half of ascent plus descent centers the text
                // vertically.
                int yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));
                String strProgress = "";
                if (totalLengh > 0) {
                    // The long multiply keeps large byte counts from overflowing, e.g. 300 of 1200
                    // gives 25, clamped to 0..100.
                    int progNum = (int) (downloadLengh * 100L / totalLengh);
                    if (progNum > 100)
                        progNum = 100;

                    if (progNum < 0)
                        progNum = 0;

                    strProgress = String.format("%d", progNum) + "%";
                }
                canvas.drawText(getContext().getString(R.string.loading) + strProgress, xPos, yPos, textPaint);

                break;

            case STATE_SCANING: //拍照过程中   显示白色框与扫描框
                drawWhiteCircle(canvas);

                if (true) { //重绘扫描园
                    // Steps cycles 0..89, so alpha rises to 89 and stroke width to 17; steps 50
                    // gives width 10.
                    steps += 1;
                    if (steps >= 90) {
                        steps = 0;
                    }
                    scanCirclePaint.setAlpha(steps);
                    scanCirclePaint.setStrokeWidth(steps * SCAN_CIRCLE_BORDER_WIDTH / 100);
                }
                drawInsiderScanCircle(canvas);

                break;

            case STATE_SUCCESS: //加载结束  不绘制
                break;

        }
        updateValues();
        // Requesting a draw from inside onDraw keeps frames coming, even in the success state that
        // draws nothing.
        invalidate();
    }

    private void updateValues() {
        switch (curState) {
            case STATE_READY: //拍摄完毕  显示白色框与红色加载框
                // Starting from 15 this runs once, leaving 13.
                if (insideRedCircleSpace >= 15) {
                    insideRedCircleSpace = insideRedCircleSpace - 2;
                }
                whiteStartAngle = 2 * 1;
                break;
            case STATE_SCANING: //拍照过程中   显示白色框与扫描框
                whiteStartAngle = 2 * 1;
                break;
            case STATE_SUCCESS: //加载结束
                whiteStartAngle = 2 * 1;
                // Grows the gap by 2 per frame until it reaches 45, the white spacing plus the red
                // border width.
                if (insideRedCircleSpace < (whiteCircleSpace + INSIDER_RED_CIRCLE_BORDER_WIDTH)) {
                    insideRedCircleSpace = insideRedCircleSpace + 2;
                }
                break;
        }
    }

    //绘制内等待园
    private void drawInsiderRedCircle(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius - insideRedCircleSpace - whiteCircleSpace - ((steps)), redCirclePaint);
    }

    //绘制外扫描园
    private void drawInsiderScanCircle(Canvas canvas) {
        // The radius grows with steps: with radius 540, steps 0 gives 395 and steps 89 gives 484.
        canvas.drawCircle(centerX, centerY, radius - (whiteCircleSpace) - INSIDER_RED_CIRCLE_BORDER_WIDTH - (100 - steps), scanCirclePaint);
    }

    /***
     * 绘制白色园
     * @param canvas
     */
    private void drawWhiteCircle(Canvas canvas) {
        // Fixed ring 35 px inside the edge, drawn with a 20 px stroke.
        canvas.drawCircle(centerX, centerY, radius - whiteCircleSpace, whiteCirclePaint);
    }
}
