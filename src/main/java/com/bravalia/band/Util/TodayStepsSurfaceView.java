/*
 * Draws today's step count as a ring on a SurfaceView. The ring is a gradient arc whose sweep
 * follows steps against a goal, with the count, goal and title text in its centre and a marker
 * bitmap at the arc's tip, laid over a background bitmap that the view draws itself. A caller
 * passes steps to updateProgressbar. The inner CustomArcProgressbar turns them into an angle and
 * builds a ValueAnimator, and each animation frame locks the surface canvas, clears it and
 * repaints the ring. surfaceCreated computes the scaled background size, horizontal offset and
 * ring inset that every ring layout reads. On a first load the arc sweeps to a full circle and
 * then animates back down to the real count; plain and first-load animators are only built and
 * wait for surfaceChanged or setProgressBarStart to start them.
 */
package com.bravalia.band.Util;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bravalia.band.R;
import com.bravalia.band.Service.SKBServiceCallBack;

/**
 * Acts as its own SurfaceHolder callback, so the surface lifecycle methods below drive bitmap
 * loading, layout sizing and the start of any pending animation.
 */
public class TodayStepsSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
    private static final String TAG_CLASS = TodayStepsSurfaceView.class.getSimpleName() + "> ";
    /**
     * The only ring renderer; every constructor replaces it, and the surface callbacks and
     * animation listeners all draw through it.
     */
    private CustomArcProgressbar mSetpsProgressbar;
    /**
     * mCirclePointBg is the decoded background, scaled is that bitmap resized to the view height,
     * and mCirclePointImage is the marker drawn at the arc's tip.
     */
    private Bitmap mCirclePointBg, scaled, mCirclePointImage;
    private ScreenConfig mScreenConfig;
    /**
     * mCirclePointStart is the ring inset in scaled pixels and mScale is the background-to-view
     * height ratio, both set in surfaceCreated.
     */
    private float mCirclePointStart, mScale;
    /**
     * Scaled background size and its left offset; the ring's diameter and x position are derived
     * from these on every draw.
     */
    private int mNewWidth, mNewHeight, mStartPos;
    /**
     * Created in Init and replaced in surfaceCreated once it has run or is running, since a Thread
     * instance cannot be started twice.
     */
    private TodayStepsSurfaceThread mThread = null;
    private SKBServiceCallBack mBleServiceMgr = null;
    /**
     * Set true when surfaceChanged runs in the foreground, and cleared once the notify-data branch
     * has started the pending animator.
     */
    private boolean mSurfaceView = false;
    private Context mContext;
    /**
     * mIsDrawing gates the drawing loop in TodayStepsSurfaceThread; mInitDrawing is only stored
     * and returned by its accessors.
     */
    private boolean mIsDrawing, mInitDrawing;
    private int mCurrentTempStep;
    public float mCurrentTempCalorie, mCurrentTempDistance;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Turns on the tip marker in onReverseDraw; it is reset in Initialize and set by the animation
     * setup and listeners below.
     */
    public boolean mTodayStepCirclePointDraw = false;
    public boolean mToodayStepRefresh = false;
    /**
     * Code-only constructor: the progress bar gets default widths and no styled attributes, so its
     * goal stays at 100 and mRatioK stays unset until setStepGoal is called.
     */
    public TodayStepsSurfaceView(Context context) {
        super(context);
        LogUtil.i("ssooki", "TodayStepsSurfaceView 1");
        mBleServiceMgr = SKBServiceCallBack.getInstance();
        mContext = context;
        mScreenConfig = new ScreenConfig(context);
        mSetpsProgressbar = new CustomArcProgressbar(context);
        Init();
        mSurfaceView = false;
        mToodayStepRefresh = false;
    }

    /**
     * Layout constructor: the attribute set is passed on so the progress bar reads colours,
     * widths, goal and visibility flags from XML.
     */
    public TodayStepsSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.i("ssooki", "TodayStepsSurfaceView 2");
        mBleServiceMgr = SKBServiceCallBack.getInstance();
        Init();
        mContext = context;
        mScreenConfig = new ScreenConfig(context);
        mSetpsProgressbar = new CustomArcProgressbar(context, attrs);
        mSurfaceView = false;
        mToodayStepRefresh = false;
        LogUtil.i("ssooki", "TodayStepsSurfaceView 2 end");
    }

    public TodayStepsSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LogUtil.i("ssooki", "TodayStepsSurfaceView 3");
        mBleServiceMgr = SKBServiceCallBack.getInstance();
        mContext = context;
        mScreenConfig = new ScreenConfig(context);
        mSetpsProgressbar = new CustomArcProgressbar(context, attrs, defStyle);
        Init();
        mSurfaceView = false;
        mToodayStepRefresh = false;
    }

    /**
     * Runs after every size or format change. While the app is in the background nothing is drawn
     * or started.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Skipping here leaves mSurfaceView false, so the notify-data branch below cannot start
        // the animator until a foreground surfaceChanged occurs.
        if (ApplicationStateChecker.getBackGroundMode()) {
            LogUtil.i("ssooki", "getBackGroundMode ");
        } else {
            mSurfaceView = true;
            LogUtil.i("ssooki", "surfaceChanged ");
            // Only stores the size; the ring layout itself comes from the values surfaceCreated
            // computed.
            mSetpsProgressbar.setScreenSize(width, height);
            // Paints one frame right away with the current angle, so the ring and marker appear
            // before any animation runs.
            Canvas c = mSurfaceHolder.lockCanvas(null);
            if (c != null) {
                c.drawColor(0, Mode.CLEAR);
                mSetpsProgressbar.onReverseDraw(c);
                mSurfaceHolder.unlockCanvasAndPost(c);
            }
            // If the stored start-update preference is set, the waiting animator is started
            // without checking the connection state.
            if (mBleServiceMgr != null && mBleServiceMgr.getStartUpdatePreferences(getContext())) {
                if (mSetpsProgressbar.mProgressAnimator != null) {
                    mSetpsProgressbar.mProgressAnimator.start();
                }
            } else {
                // Once notify data has succeeded, the animator is started and mSurfaceView is
                // cleared, so a later surfaceChanged does not restart it through this branch.
                if (mBleServiceMgr != null && mBleServiceMgr.getBleProtocolMgrService() != null && mBleServiceMgr.getBleProtocolMgrService().isSuccessNotifyData() && mSurfaceView && mSetpsProgressbar.mProgressAnimator != null) {
                    LogUtil.i("ssooki", "isSuccessNotifyData" + mBleServiceMgr.getBleProtocolMgrService().isSuccessNotifyData());
                    mSurfaceView = false;
                    LogUtil.i("ssooki", "mSetpsProgressbar.mProgressAnimator.start()5555555555555555");
                    mSetpsProgressbar.mProgressAnimator.start();
                }
                // With no protocol service, or a disconnected one, the last prepared animator is
                // also started so the stored count still animates.
                if ((mBleServiceMgr.getBleProtocolMgrService() == null || (mBleServiceMgr.getBleProtocolMgrService() != null && !mBleServiceMgr.getBleProtocolMgrService().mConnected)) && mSetpsProgressbar.mProgressAnimator != null) {
                    LogUtil.i("ssooki", "isSuccessNotifyData" + (mBleServiceMgr.getBleProtocolMgrService() != null && mBleServiceMgr.getBleProtocolMgrService().isSuccessNotifyData()));
                    LogUtil.i("ssooki", "mSetpsProgressbar.mProgressAnimator.start()6666666666666666");
                    mSetpsProgressbar.mProgressAnimator.start();
                }
            }
        }
    }


    /**
     * Prepares the thread and bitmaps and sizes the background. Example: a 600 px high view gives
     * mCirclePointStart = 600 * 138 / 884 = 82800 / 884 = 93 with int division, since the product
     * is computed as int before it is stored in the float.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.i("ssooki", "surfaceCreated" + mThread.getState());
        // A thread that has finished, or has not been started, is replaced so that a fresh
        // instance is available.
        if (mThread.getState() == Thread.State.TERMINATED || mThread.getState() == Thread.State.RUNNABLE) {
            mThread = new TodayStepsSurfaceThread(getHolder(), this);
        }
        LogUtil.i("ssooki", "surfaceCreated   mThread.isAlive()  " + mThread.isAlive());
        // Bitmaps are decoded only when absent; surfaceDestroyed nulls them so the next
        // surfaceCreated decodes them again.
        if (mCirclePointBg == null)
            mCirclePointBg = BitmapFactory.decodeResource(getResources(), R.drawable.main_center_s884);
        if (mCirclePointImage == null)
            mCirclePointImage = BitmapFactory.decodeResource(getResources(), R.drawable.circle_point);
        // Uses the view height, so this must run after layout. Example: an 884 px background in a
        // 442 px view gives mScale 2.0 and halves both dimensions.
        mScale = (float) mCirclePointBg.getHeight() / getHeight();
        mNewWidth = Math.round(mCirclePointBg.getWidth() / mScale);
        mNewHeight = Math.round(mCirclePointBg.getHeight() / mScale);
        // Centres on the full screen width rather than the view width. Example: screen 1080 and
        // mNewWidth 442 give (1080 - 442) / 2 = 319.
        mStartPos = (mScreenConfig.getScreenWidth() - mNewWidth) / 2;
        // The scaled copy is what onDraw paints and whose height sets the ring inset; filtering is
        // on to smooth the resize.
        scaled = Bitmap.createScaledBitmap(mCirclePointBg, mNewWidth, mNewHeight, true);
        // Ring inset, proportional to the scaled background height
        mCirclePointStart = scaled.getHeight() * 138 / 884;
    }

    /**
     * Stops the drawing loop before the surface goes away, then frees the bitmaps so they are
     * decoded again on the next surfaceCreated.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.i("ssooki", "surfaceDestroyed");
        boolean retry = true;
        // The flag must drop before join, otherwise the loop never leaves its while and join would
        // wait forever.
        mThread.setRunning(false);
        // Retries join after an interrupt so that the bitmaps are never recycled while the thread
        // may still be drawing.
        while (retry) {
            try {
                mThread.join();
                retry = false;
            } catch (InterruptedException e) {
                e.getStackTrace();
            }
        }
        // The marker bitmap is null-checked because onReverseDraw can also decode it on demand.
        if (mCirclePointImage != null) {
            mCirclePointImage.recycle();
            mCirclePointImage = null;
        }
        mCirclePointBg.recycle();
        scaled.recycle();
        mCirclePointBg = null;
        scaled = null;
        mIsDrawing = false;
    }

    /**
     * Returns false so touches pass on without being consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Paints the background on the view's own canvas, which Init enables with
     * setWillNotDraw(false); the surface is translucent and on top, so its cleared pixels show
     * this bitmap beneath the ring.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // scaled is null before surfaceCreated and after surfaceDestroyed, so nothing is drawn in
        // those windows.
        if (canvas != null && scaled != null)
            canvas.drawBitmap(scaled, mStartPos, 0, null);
    }

    /**
     * Optional drawing loop that repaints the ring for as long as its run flag and mIsDrawing are
     * both true.
     */
    public class TodayStepsSurfaceThread extends Thread {
        private SurfaceHolder mThreadSurfaceHolder;
        private TodayStepsSurfaceView mThreadSurfaceView;
        /**
         * Written by setRunning from the UI thread and read in the loop; surfaceDestroyed clears
         * it to end run.
         */
        private boolean myThreadRun = false;

        public TodayStepsSurfaceThread(SurfaceHolder surfaceHolder, TodayStepsSurfaceView surfaceView) {
            mThreadSurfaceHolder = surfaceHolder;
            mThreadSurfaceView = surfaceView;
        }

        public void setRunning(boolean b) {
            myThreadRun = b;
        }

        public boolean getRunning() {
            return myThreadRun;
        }

        /**
         * WrongCall is suppressed because the loop calls the progress bar's onDraw directly with a
         * locked surface canvas.
         */
        @SuppressLint("WrongCall")
        @Override
        public void run() {
            super.run();
            LogUtil.i("ssooki", "myThreadRun" + myThreadRun);
            // Spins until setRunning(false); when mIsDrawing is false each pass only locks and
            // posts an empty canvas.
            while (myThreadRun) {
                Canvas c = null;
                try {
                    // lockCanvas can return null when the surface is not ready, so drawing is
                    // guarded and the unlock happens only for a locked canvas.
                    c = mThreadSurfaceHolder.lockCanvas(null);
                    // Holding the holder's lock keeps this frame from interleaving with other
                    // users that lock on the same holder.
                    synchronized (mThreadSurfaceHolder) {
                        if (mIsDrawing) {
                            if (c != null) {
                                c.drawColor(0, Mode.CLEAR);
                                mSetpsProgressbar.onDraw(c);
                            }
                            // The 10 ms pause sits inside the synchronized block, so the holder
                            // stays locked during it.
                            Thread.sleep(10);
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                } finally {
                    // Posting in finally releases the canvas even when drawing throws, otherwise
                    // the next lockCanvas would block.
                    if (c != null) {
                        mThreadSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
    }

    /**
     * Holds the ring's paint, geometry and value state, converts step counts to sweep angles, and
     * owns the animators that redraw the surface on each frame.
     */
    public class CustomArcProgressbar {
        private Context mContext;
        private PaintFlagsDrawFilter mDrawFilter = null;
        private RadialGradient mRadialGradient;
        private SweepGradient mSweepGradient;
        private Matrix mRotateMatrix;
        /**
         * The last animator built by setCurrentValues or setCurrentReverseValues; each call
         * replaces it, and the surface methods start it.
         */
        private ValueAnimator mProgressAnimator;
        private ValueAnimator mCommonProgressAnimator;
        private ScreenConfig mScreenConfig;
        private RectF mRectBackground = null;
        private Paint mProgressBgPaint, mProgressPaint, mCurStepsTextPaint, mTitlePaint, mGoalTextPaint, mCirclePointPaint;
        private Point anglepoint;
        private int mWidth, mHeight, mDiameter = 600, mProgressBgColor = Color.BLACK;
        /**
         * Default arc gradient stops; roadLayerAttribute replaces them with start, end, end, so
         * the end colour covers the second half of the sweep.
         */
        private int colors[] = {0xFFFBFF87, 0xFFDBA700};
        private float mScale;
        private float mOverplus, mOverplusDist, mMarginInnerWidth, mMarginOuterWidth;
        private float mCurStepsTextSize, mTitleTextSize, mGoalTextSize, mProgressBgWidth, mProgressBarWidth;
        private float mCenterX, mCenterY, mRotate;
        /**
         * Angles are in degrees from the top of the ring. mRatioK is degrees per step: a 360
         * degree sweep over a 10000 goal gives 0.036.
         */
        private float mStartAngle = 0.0f, mSweepMaxAngle = 360.0f, mCurrentAngle = 0.0f, mTempCurrentAngle = 0.0f, mLastAngle = 0.0f, mRatioK, mMaxValues = 100.0f, mCurrentProgressValue = 0.0f;
        private float mRealStepValue = 0.0f;
        private float mRealStepCurrentValue = 0.0f;
        private int mAnimationSpeed = 1000;
        private int mCurStep = 0;
        /**
         * True when the latest updateProgressbar call carried a different step count from the one
         * before it; this chooses between a counting and a fixed number in the centre.
         */
        private boolean mCurStepUpdate = false;
        private int mAnglePointX = 0;
        private int mAnglePointY = 0;
        private boolean mIsShowTitle, mIsShowCurrentSteps, mIsShowGoal, mInitTodayStep;
        private String mTitleString, mGoalTextString;
        /**
         * Latched true once the counting number reaches the real count, after which a first-load
         * draw keeps showing the real value.
         */
        private boolean mMaxStepFull = false;

        /**
         * No styled attributes: both stroke widths are 1 dp and the text flags stay false, so only
         * the arc is drawn.
         */
        public CustomArcProgressbar(Context context) {
            LogUtil.i("ssooki", "CustomArcProgressbar(Context context)");
            mContext = context;
            mScreenConfig = new ScreenConfig(context);
            mProgressBgWidth = mScreenConfig.DipToPixel(1.0f);
            mProgressBarWidth = mScreenConfig.DipToPixel(1.0f);
            Initialize(context);
        }

        /**
         * Attributes are read before Initialize, so the paints built there use the XML colours and
         * widths.
         */
        public CustomArcProgressbar(Context context, AttributeSet attrs) {
            LogUtil.i("ssooki", "CustomArcProgressbar(Context context, AttributeSet attrs)");
            mContext = context;
            mScreenConfig = new ScreenConfig(context);
            roadLayerAttribute(context, attrs);
            Initialize(context);
        }

        public CustomArcProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
            LogUtil.i("ssooki", "CustomArcProgressbar(Context context, AttributeSet attrs, int defStyleAttr)");
            mContext = context;
            mScreenConfig = new ScreenConfig(context);
            roadLayerAttribute(context, attrs);
            Initialize(context);
        }

        /**
         * Reads the styled attributes with defaults: goal 10000, sweep 360, background 1 dp and
         * bar 2 dp.
         */
        private void roadLayerAttribute(Context context, AttributeSet attrs) {
            LogUtil.i("ssooki", "roadLayerAttribute");
            mContext = context;
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomArcProgressBar);
            int color1 = a.getColor(R.styleable.CustomArcProgressBar_arcStartColor, colors[0]);
            int color2 = a.getColor(R.styleable.CustomArcProgressBar_arcEndColor, colors[1]);
            // Three stops spread evenly by SweepGradient at 0, 0.5 and 1, so the arc blends from
            // start to end colour by half a turn and stays at the end colour after.
            colors = new int[]{color1, color2, color2};
            mOverplus = mScreenConfig.DipToPixel(51.0f);
            mOverplusDist = mScreenConfig.DipToPixel(12.0f);
            mCurStepsTextSize = mScreenConfig.DipToPixel(50.0f);
            mTitleTextSize = mScreenConfig.DipToPixel(20.0f);
            mGoalTextSize = mScreenConfig.DipToPixel(15.0f);
            mProgressBgColor = a.getColor(R.styleable.CustomArcProgressBar_arcBgColor, Color.BLACK);
            mProgressBgWidth = a.getDimension(R.styleable.CustomArcProgressBar_arcBgWidth, mScreenConfig.DipToPixel(1.0f));
            mProgressBarWidth = a.getDimension(R.styleable.CustomArcProgressBar_arcBarWidth, mScreenConfig.DipToPixel(2.0f));
            // The sweep must be read before setMaxValues below, because mRatioK divides it by the
            // goal.
            mSweepMaxAngle = a.getInteger(R.styleable.CustomArcProgressBar_arcSweepAngle, 360);
            mTitleString = a.getString(R.styleable.CustomArcProgressBar_arcTitleText);
            mGoalTextString = a.getString(R.styleable.CustomArcProgressBar_arcGoalText);
            mMaxValues = a.getFloat(R.styleable.CustomArcProgressBar_arcMaxValue, 10000f);
            mCurrentProgressValue = a.getFloat(R.styleable.CustomArcProgressBar_arcValue, 0);
            mIsShowTitle = a.getBoolean(R.styleable.CustomArcProgressBar_arcShowTitle, false);
            mIsShowCurrentSteps = a.getBoolean(R.styleable.CustomArcProgressBar_arcShowSteps, false);
            mIsShowGoal = a.getBoolean(R.styleable.CustomArcProgressBar_arcShowGoal, false);
            // Computes mRatioK from the attribute values; the TypedArray is recycled after its
            // last read.
            setMaxValues(mMaxValues);
            a.recycle();
        }

        /**
         * Builds all paints and resets the step flags. Stroke widths and text sizes are copied
         * into the paints here, so later setter calls change the fields but not these paints.
         */
        private void Initialize(Context context) {
            LogUtil.i("ssooki", "CustomArcProgressbar Initialize");
            mContext = context;
            mOverplus = mScreenConfig.DipToPixel(51.0f);
            mOverplusDist = mScreenConfig.DipToPixel(12.0f);
            mCurStepsTextSize = mScreenConfig.DipToPixel(50.0f);
            mTitleTextSize = mScreenConfig.DipToPixel(20.0f);
            mGoalTextSize = mScreenConfig.DipToPixel(15.0f);
            // Applied to each canvas before drawing so that arcs and text are anti-aliased and
            // bitmaps filtered.
            mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            mProgressBgPaint = new Paint();
            mProgressBgPaint.setAntiAlias(true);
            mProgressBgPaint.setStyle(Paint.Style.STROKE);
            // Comes from attributes or the code-only constructor, so those must run before this
            // method.
            mProgressBgPaint.setStrokeWidth(mProgressBgWidth);
            mProgressBgPaint.setColor(mProgressBgColor);
            mProgressBgPaint.setStrokeCap(Paint.Cap.BUTT);
            mProgressBgPaint.setAlpha(100);
            mProgressPaint = new Paint();
            mProgressPaint.setAntiAlias(true);
            mProgressPaint.setStyle(Paint.Style.STROKE);
            mProgressPaint.setStrokeCap(Paint.Cap.BUTT);
            mProgressPaint.setStrokeWidth(mProgressBarWidth);
            mCurStepsTextPaint = new Paint();
            mCurStepsTextPaint.setTextSize(mCurStepsTextSize);
            mCurStepsTextPaint.setColor(getResources().getColor(R.color.colorTodayStep));
            mCurStepsTextPaint.setTextAlign(Paint.Align.CENTER);
            mGoalTextPaint = new Paint();
            mGoalTextPaint.setTextSize(mGoalTextSize);
            mGoalTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            mGoalTextPaint.setColor(Color.WHITE);
            mGoalTextPaint.setTextAlign(Paint.Align.CENTER);
            mTitlePaint = new Paint();
            mTitlePaint.setTextSize(mTitleTextSize);
            mTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
            mTitlePaint.setColor(Color.WHITE);
            mTitlePaint.setTextAlign(Paint.Align.CENTER);
            mCirclePointPaint = new Paint();
            mCirclePointPaint.setAntiAlias(true);
            mTodayStepCirclePointDraw = false;
            mCurStep = 0;
            mCurStepUpdate = false;
            mMaxStepFull = false;
            LogUtil.i("ssooki", "CustomArcProgressbar Initialize  end");
        }

        /**
         * Paints the arc and the centre text for one frame without the tip marker; the caller
         * clears the canvas first.
         */
        private void onDraw(Canvas canvas) {
            // Labels are reloaded from resources every frame, so values passed to setTitle or
            // setGoalText are replaced at the next draw.
            mTitleString = mContext.getString(R.string.Steps);
            mGoalTextString = mContext.getString(R.string.Goal);
            canvas.setDrawFilter(mDrawFilter);
            mScreenConfig = new ScreenConfig(mContext);
            mRectBackground = new RectF();
            // The ring inset comes from surfaceCreated, so layout follows the scaled background
            // rather than the view size.
            mOverplus = mCirclePointStart;
            // Example: mNewWidth 442 and inset 69 give a diameter of 442 - 138 = 304.
            mDiameter = mNewWidth - Math.round(mOverplus * 2);
            mMarginInnerWidth = mOverplus;
            mRectBackground.top = mMarginInnerWidth;
            mRectBackground.bottom = mMarginInnerWidth + mDiameter;
            mRectBackground.left = mMarginInnerWidth + mStartPos;
            mRectBackground.right = mRectBackground.left + mDiameter;
            // With inset 69, offset 319 and diameter 304 the centre is (69 + 319 + 152, 69 + 152)
            // = (540, 221); the half diameter uses int division.
            mCenterX = mMarginInnerWidth + mStartPos + (mDiameter / 2);
            mCenterY = mMarginInnerWidth + (mDiameter / 2);
            // A null positions array spreads the colours evenly around the sweep.
            mSweepGradient = new SweepGradient(mCenterX, mCenterY, colors, null);
            mRotateMatrix = new Matrix();
            // SweepGradient starts at three o'clock, so turning it 270 degrees about the centre
            // moves the first colour to twelve o'clock, where the arc starts.
            mRotateMatrix.setRotate(270, mCenterX, mCenterY);
            mSweepGradient.setLocalMatrix(mRotateMatrix);
            mProgressPaint.setShader(mSweepGradient);
            // Starts at -90 so the arc grows clockwise from the top; mCurrentAngle is written by
            // the animator listeners.
            canvas.drawArc(mRectBackground, -90, mCurrentAngle, false, mProgressPaint);
            // While animating, the number either counts up with the arc or shows the real count at
            // once; when idle it always shows the real count, which can exceed the goal.
            if (mIsShowCurrentSteps) {
                if (mProgressAnimator.isRunning()) {
                    // Rounded values are compared so that float drift near the goal still counts
                    // as reaching it.
                    if (Math.round(mCurrentProgressValue) != Math.round(mMaxValues)) {
                        // An unchanged step count shows the real value straight away instead of
                        // counting.
                        if (!getCurStepUpdate()) {
                            // The "%,.0f" format rounds to whole steps and adds the locale's
                            // grouping separators, so 12345 shows as 12,345 in most locales.
                            canvas.drawText(String.format("%,.0f", mRealStepValue), mCenterX, mCenterY + mCurStepsTextSize / 3, mCurStepsTextPaint);
                        } else {
                            // Once the counting value reaches the real count, the real count is
                            // shown and mMaxStepFull latches.
                            if (Math.round(mCurrentProgressValue) >= mRealStepValue) {
                                mMaxStepFull = true;
                                canvas.drawText(String.format("%,.0f", mRealStepValue), mCenterX, mCenterY + mCurStepsTextSize / 3, mCurStepsTextPaint);

                            } else if (mMaxStepFull && mInitTodayStep) {
                                canvas.drawText(String.format("%,.0f", mRealStepValue), mCenterX, mCenterY + mCurStepsTextSize / 3, mCurStepsTextPaint);
                            } else {
                                // Shows the animated value, for example 2500 when a 90 degree arc
                                // has reached 45 degrees with a 10000 goal.
                                canvas.drawText(String.format("%,.0f", mCurrentProgressValue), mCenterX, mCenterY + mCurStepsTextSize / 3, mCurStepsTextPaint);
                            }

                        }
                    } else {
                        canvas.drawText(String.format("%,.0f", mRealStepValue), mCenterX, mCenterY + mCurStepsTextSize / 3, mCurStepsTextPaint);
                    }
                } else {
                    canvas.drawText(String.format("%,.0f", mRealStepValue), mCenterX, mCenterY + mCurStepsTextSize / 3, mCurStepsTextPaint);
                }
            }
            // Drawn above the centre at 2.5/3 of the count text size; the goal is formatted like
            // the count.
            if (mIsShowGoal) {
                canvas.drawText(String.format("%s %,.0f", mGoalTextString, mMaxValues), mCenterX, mCenterY - 2.5f * mCurStepsTextSize / 3, mGoalTextPaint);
            }
            if (mIsShowTitle) {
                // Drawn below the count, the text size plus 3 px under the centre.
                canvas.drawText(mTitleString, mCenterX, mCenterY + mCurStepsTextSize + 3, mTitlePaint);
            }
        }

        /**
         * Same layout as onDraw, plus the tip marker. Surface changes and the decreasing and
         * marker animations use it.
         */
        private void onReverseDraw(Canvas canvas) {
            mTitleString = mContext.getString(R.string.Steps);
            mGoalTextString = mContext.getString(R.string.Goal);
            canvas.setDrawFilter(mDrawFilter);
            mScreenConfig = new ScreenConfig(mContext);
            mRectBackground = new RectF();
            mOverplus = mCirclePointStart;
            mDiameter = mNewWidth - Math.round(mOverplus * 2);
            mMarginInnerWidth = mOverplus;
            mRectBackground.top = mMarginInnerWidth;
            mRectBackground.bottom = mMarginInnerWidth + mDiameter;
            mRectBackground.left = mMarginInnerWidth + mStartPos;
            mRectBackground.right = mRectBackground.left + mDiameter;
            mCenterX = mMarginInnerWidth + mStartPos + (mDiameter / 2);
            mCenterY = mMarginInnerWidth + (mDiameter / 2);
            mSweepGradient = new SweepGradient(mCenterX, mCenterY, colors, null);
            mRotateMatrix = new Matrix();
            mRotateMatrix.setRotate(270, mCenterX, mCenterY);
            mSweepGradient.setLocalMatrix(mRotateMatrix);
            mProgressPaint.setShader(mSweepGradient);
            canvas.drawArc(mRectBackground, -90, mCurrentAngle, false, mProgressPaint);

            if (mIsShowCurrentSteps) {
                // With no animator yet, the count text is skipped while the goal and title are
                // still drawn.
                if (mProgressAnimator != null) {
                    if (mProgressAnimator.isRunning()) {
                        if (Math.round(mCurrentProgressValue) != Math.round(mMaxValues)) {
                            if (!getCurStepUpdate()) {
                                canvas.drawText(String.format("%,.0f", mRealStepValue), mCenterX, mCenterY + mCurStepsTextSize / 3, mCurStepsTextPaint);
                            } else {
                                if (Math.round(mCurrentProgressValue) >= mRealStepValue) {
                                    mMaxStepFull = true;
                                    canvas.drawText(String.format("%,.0f", mRealStepValue), mCenterX, mCenterY + mCurStepsTextSize / 3, mCurStepsTextPaint);

                                } else if (mMaxStepFull && mInitTodayStep) {
                                    canvas.drawText(String.format("%,.0f", mRealStepValue), mCenterX, mCenterY + mCurStepsTextSize / 3, mCurStepsTextPaint);
                                } else {
                                    canvas.drawText(String.format("%,.0f", mCurrentProgressValue), mCenterX, mCenterY + mCurStepsTextSize / 3, mCurStepsTextPaint);
                                }
                            }
                        } else {
                            canvas.drawText(String.format("%,.0f", mRealStepValue), mCenterX, mCenterY + mCurStepsTextSize / 3, mCurStepsTextPaint);
                        }
                    } else {
                        canvas.drawText(String.format("%,.0f", mRealStepValue), mCenterX, mCenterY + mCurStepsTextSize / 3, mCurStepsTextPaint);
                    }
                }
            }
            if (mIsShowGoal) {
                canvas.drawText(String.format("%s %,.0f", mGoalTextString, mMaxValues), mCenterX, mCenterY - 2.5f * mCurStepsTextSize / 3, mGoalTextPaint);
            }
            if (mIsShowTitle) {
                canvas.drawText(mTitleString, mCenterX, mCenterY + mCurStepsTextSize + 3, mTitlePaint);
            }
            // Places the marker's top-left corner so that the bitmap centre sits on the ring at
            // the arc's current tip.
            if (mTodayStepCirclePointDraw) {
                // Subtracting 90 converts from top-based to three-o'clock-based degrees for cos
                // and sin. Example: an angle of 90 becomes 0, so the tip is at the right edge of
                // the ring.
                anglepoint = calculatePointOnArc((int) mCenterX - mCirclePointImage.getHeight() / 2, (int) mCenterY - mCirclePointImage.getHeight() / 2, mDiameter / 2, mCurrentAngle - 90);
                if (mCirclePointImage != null) {
                    canvas.drawBitmap(mCirclePointImage, anglepoint.x, anglepoint.y, mProgressPaint);
                } else {
                    mCirclePointImage = BitmapFactory.decodeResource(getResources(), R.drawable.circle_point);
                    canvas.drawBitmap(mCirclePointImage, anglepoint.x, anglepoint.y, mProgressPaint);
                }
            }
        }

        /**
         * Only invalidates the view, which repaints the background through onDraw; the surface is
         * not redrawn.
         */
        public void Redraw() {
            invalidate();
        }

        /**
         * A goal of zero makes mRatioK infinite by float division rather than throwing.
         */
        public void setMaxValues(float maxValues) {
            mMaxValues = maxValues;
            mRatioK = mSweepMaxAngle / mMaxValues;
        }

        /**
         * Clamps the value to 0..goal for the arc while mRealStepValue keeps any amount over the
         * goal. Example: goal 10000 and 12000 steps give a full 360 degree target while 12,000 is
         * shown.
         */
        public void setCurrentValues(float currentValues, boolean initTodayStep) {
            // Only the angle is capped; the text still uses the unclamped count.
            if (currentValues > mMaxValues) {
                mRealStepValue = currentValues;
                currentValues = mMaxValues;
            } else if (currentValues < 0) {
                mRealStepValue = 0;
                currentValues = 0;
            } else {
                mRealStepValue = currentValues;
            }
            mInitTodayStep = initTodayStep;

            // A first load targets the goal itself, so the arc first sweeps to a full circle.
            if (initTodayStep) {
                mCurrentProgressValue = mMaxValues;
            } else
                mCurrentProgressValue = currentValues;

            // Each new animation starts from wherever the arc is now, so the ring moves smoothly
            // between updates.
            mLastAngle = mCurrentAngle;
            // Neither branch starts the animator; it waits for surfaceChanged or
            // setProgressBarStart.
            if (initTodayStep) {
                setInitAnimation(mLastAngle, mMaxValues * mRatioK, mAnimationSpeed, initTodayStep);
            } else {
                setAnimation(mLastAngle, mRatioK * currentValues, mAnimationSpeed);
            }
        }

        /**
         * Same clamping as setCurrentValues, but a non-initial call animates with
         * setAnimationReverse, which starts at once; the first-load listener uses it to sweep back
         * down.
         */
        public void setCurrentReverseValues(float currentValues, boolean initTodayStep) {
            if (currentValues > mMaxValues) {
                mRealStepValue = currentValues;
                currentValues = mMaxValues;
            } else if (currentValues < 0) {
                mRealStepValue = 0;
                currentValues = 0;
            } else {
                mRealStepValue = currentValues;
            }
            mInitTodayStep = initTodayStep;

            if (initTodayStep) {
                mCurrentProgressValue = mMaxValues;
            } else
                mCurrentProgressValue = currentValues;

            mLastAngle = mCurrentAngle;
            if (initTodayStep) {
                setInitAnimation(mLastAngle, mMaxValues * mRatioK, mAnimationSpeed, initTodayStep);
            } else {
                // Example: from 360 degrees back to 2500 steps on a 10000 goal targets 0.036 *
                // 2500 = 90 degrees.
                setAnimationReverse(mLastAngle, mRatioK * currentValues, mAnimationSpeed);
            }
        }

        public float getCurrentProgressValues() {
            return mCurrentProgressValue;
        }

        /**
         * Stored only; layout uses the sizes set in surfaceCreated.
         */
        public void setScreenSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        /**
         * onDraw and onReverseDraw recompute mDiameter from the background width, so this value
         * lasts only until the next frame.
         */
        public void setDiameter(int diameter) {
            mDiameter = mScreenConfig.DipToPixel(diameter);
        }

        public void setArcBackgroundWidth(int arcBackgroundWidth) {
            mProgressBgWidth = arcBackgroundWidth;
        }

        public void setProgressWidth(int progressBarWidth) {
            mProgressBarWidth = progressBarWidth;
        }

        public void showTitle(boolean isShow) {
            mIsShowTitle = isShow;
        }


        public void setTextSize(int textSize) {
            mCurStepsTextSize = textSize;
        }

        public void setTitle(String title) {
            mTitleString = title;
        }

        public void showGoal(boolean showGoal) {
            mIsShowGoal = showGoal;
        }

        public void setGoalTextSize(int goalTextSize) {
            mGoalTextSize = goalTextSize;
        }

        public void setGoalText(String goalTextString) {
            mGoalTextString = goalTextString;
        }

        /**
         * Builds the first-load animator from the current angle to a full sweep. When it reaches
         * the goal, it either starts the backward sweep to the real count or shows the marker if
         * the real count is at or above the goal.
         */
        public void setInitAnimation(float last, float current, int length, final boolean initTodayStep) {
            LogUtil.i("ssooki", "setInitAnimation");
            // Only built here; the caller starts it.
            mProgressAnimator = ValueAnimator.ofFloat(last, current);
            mProgressAnimator.setDuration(length);
            // A plain ValueAnimator does not write a target; mCurrentAngle changes only through
            // the listener below.
            mProgressAnimator.setTarget(mCurrentAngle);
            LogUtil.i("ssooki", "mSurfaceHolder");
            mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Runs on the animation thread for every frame and converts the angle back to
                    // steps for the centre text.
                    mCurrentAngle = (float) animation.getAnimatedValue();
                    // With a real count above zero, a zero frame reuses the last positive angle so
                    // the arc does not drop out.
                    if (Math.round(mRealStepValue) > 0) {
                        if (mCurrentAngle > 0.0f) {
                            mTempCurrentAngle = mCurrentAngle;
                        } else {
                            mCurrentAngle = mTempCurrentAngle;
                        }
                    }
                    // Example: 180 degrees with mRatioK 0.036 gives 5000 steps.
                    mCurrentProgressValue = mCurrentAngle / mRatioK;
                    // Draws without the marker while sweeping up.
                    Canvas c = mSurfaceHolder.lockCanvas(null);
                    if (c != null) {
                        c.drawColor(0, Mode.CLEAR);
                        mSetpsProgressbar.onDraw(c);
                        mSurfaceHolder.unlockCanvasAndPost(c);
                    }
                    // Non-first-load animators built here only redraw; the hand-off below applies
                    // just to a first load.
                    if (initTodayStep) {
                        // Below the goal, the ring goes back down to the real count once it is
                        // full.
                        if (Math.round(mRealStepValue) < Math.round(mMaxValues)) {
                            // The 0.004 margin allows for float error in angle / ratio, which can
                            // land just under the goal at 360 degrees.
                            if (mCurrentProgressValue >= mMaxValues - 0.004) {
                                LogUtil.i("ssooki", "mCurrentProgressValue" + mCurrentProgressValue);
                                LogUtil.i("ssooki", "mMaxValues" + mMaxValues);
                                LogUtil.i("ssooki", "mRealStepValue" + mRealStepValue);
                                mSetpsProgressbar.setCurrentReverseValues(mRealStepValue, false);
                            }
                        } else {
                            LogUtil.i("ssooki", "mCurrentProgressValue" + mCurrentProgressValue);
                            LogUtil.i("ssooki", "mCurrentProgressValue" + mMaxValues);
                            // At or above the goal the arc stays full and the marker is drawn at
                            // the top.
                            if (Math.round(mCurrentProgressValue) >= Math.round(mMaxValues)) {
                                mTodayStepCirclePointDraw = true;
                                c = mSurfaceHolder.lockCanvas(null);
                                if (c != null) {
                                    c.drawColor(0, Mode.CLEAR);
                                    mSetpsProgressbar.onReverseDraw(c);
                                    mSurfaceHolder.unlockCanvasAndPost(c);
                                }
                            }
                        }
                    }
                }
            });
        }

        /**
         * Builds an animator that is not started here. The update listener is added only when the
         * marker flag is set, so in other cases the animator changes no angle and draws nothing.
         */
        public void setAnimation(float last, float current, int length) {
            mProgressAnimator = ValueAnimator.ofFloat(last, current);
            mProgressAnimator.setDuration(length);
            mProgressAnimator.setTarget(mCurrentAngle);
            LogUtil.i("ssooki", "current" + current);
            LogUtil.i("ssooki", "last" + last);
            // A target of zero shows the marker at the top of an empty ring.
            if (current == 0) {
                mTodayStepCirclePointDraw = true;
            }
            LogUtil.i("ssooki", "mTodayStepCirclePointDraw" + mTodayStepCirclePointDraw);
            // While disconnected, the first move away from zero also shows the marker.
            if (mBleServiceMgr.getBleProtocolMgrService() == null || (mBleServiceMgr.getBleProtocolMgrService() != null && !mBleServiceMgr.getBleProtocolMgrService().mConnected)) {
                if (last == 0 && current != 0) {
                    mTodayStepCirclePointDraw = true;
                }
            }
            // The flag is left set, so onReverseDraw keeps drawing the marker after this
            // animation.
            if (mTodayStepCirclePointDraw) {
                mTodayStepCirclePointDraw = true;
                mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame updates the angle and step value that onReverseDraw then
                        // draws.
                        mCurrentAngle = (float) animation.getAnimatedValue();
                        mCurrentProgressValue = mCurrentAngle / mRatioK;
                        // Frames are drawn only while the animator runs, so nothing is painted
                        // after cancel.
                        if (mProgressAnimator.isRunning()) {
                            Canvas c = mSurfaceHolder.lockCanvas(null);
                            if (c != null) {
                                c.drawColor(0, Mode.CLEAR);
                                mSetpsProgressbar.onReverseDraw(c);
                                mSurfaceHolder.unlockCanvasAndPost(c);
                            }
                        }
                    }
                });
            }
        }

        /**
         * Animates from the current angle to the target and starts at once. The marker appears
         * when the counting value falls to the real count.
         */
        public void setAnimationReverse(float last, float current, int length) {
            LogUtil.i("ssooki", "setAnimationReverse");
            mProgressAnimator = ValueAnimator.ofFloat(last, current);
            mProgressAnimator.setDuration(length);
            mProgressAnimator.setTarget(mCurrentAngle);
            LogUtil.i("ssooki", "last" + last);
            LogUtil.i("ssooki", "mCurrentAngle" + mCurrentAngle);
            LogUtil.i("ssooki", "current" + current);
            // Redraws every frame with onReverseDraw so the text and marker follow the arc.
            mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCurrentAngle = (float) animation.getAnimatedValue();
                    mCurrentProgressValue = mCurrentAngle / mRatioK;
                    LogUtil.i("ssooki", "setAnimationReverse Listener");
                    LogUtil.i("ssooki", "mCurrentProgressValue" + mCurrentProgressValue);
                    LogUtil.i("ssooki", "mRealStepValue" + mRealStepValue);
                    LogUtil.i("ssooki", "mCurrentAngle" + mCurrentAngle);
                    // Example: sweeping down from 10000 to 2500, the marker turns on at the frame
                    // where the rounded value reaches 2500.
                    if (Math.round(mCurrentProgressValue) <= Math.round(mRealStepValue)) {
                        mTodayStepCirclePointDraw = true;
                    }
                    Canvas c = mSurfaceHolder.lockCanvas(null);
                    if (c != null) {
                        c.drawColor(0, Mode.CLEAR);
                        mSetpsProgressbar.onReverseDraw(c);
                        mSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            });
            LogUtil.i("ssooki", "mSetpsProgressbar.mProgressAnimator.start()333333333333333");
            // Started here because this path is reached from inside the first-load listener, with
            // no later surface callback to start it.
            mProgressAnimator.start();
        }

        /**
         * Cancels the current animator and detaches its listeners, so restarting that same
         * animator later changes and draws nothing.
         */
        public void setAnimationClose() {
            if (mProgressAnimator != null) {
                LogUtil.i("ssooki", "mProgressAnimator not null");
                mProgressAnimator.cancel();
                // Listeners hold references to this view, so removing them stops further draws
                // from the cancelled animator.
                mProgressAnimator.removeAllUpdateListeners();
                mProgressAnimator.removeAllListeners();
            } else {
                LogUtil.i("ssooki", "mProgressAnimator null");
            }
        }

        /**
         * Expects an animator to exist; one is created by the first setCurrentValues or
         * setCurrentReverseValues call.
         */
        public boolean isAnimation() {
            return mProgressAnimator.isRunning();
        }

        /**
         * Returns the integer point at the given radius and angle from the given centre, with
         * degrees measured clockwise from three o'clock in screen coordinates.
         */
        private Point calculatePointOnArc(int circleCeX, int circleCeY, int circleRadius, float endAngle) {
            Point point = new Point();
            // Converts degrees to radians for Math.cos and Math.sin.
            double endAngleRadian = endAngle * (Math.PI / 180);
            // Example: centre (540, 221), radius 152 and angle -90 give (540, 69), the top of the
            // ring.
            int pointX = (int) Math.round(circleCeX + circleRadius * Math.cos(endAngleRadian));
            int pointY = (int) Math.round(circleCeY + circleRadius * Math.sin(endAngleRadian));
            point.x = pointX;
            point.y = pointY;
            return point;
        }

        /**
         * Holds the last step count from updateProgressbar, which the next call compares against.
         */
        private void setCurStep(int curStep) {
            mCurStep = curStep;
        }

        private int getCurStep() {
            return mCurStep;
        }

        /**
         * Read by the draw methods to pick a counting number or a fixed number.
         */
        private void setCurStepUpdate(boolean isCurStepUpdate) {
            mCurStepUpdate = isCurStepUpdate;
        }

        private boolean getCurStepUpdate() {
            return mCurStepUpdate;
        }
    }

    /**
     * Registers this view for surface callbacks and prepares the drawing thread without starting
     * it.
     */
    private void Init() {
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mThread = new TodayStepsSurfaceThread(getHolder(), this);
        // Puts the surface above the window so the ring draws over the view's own background
        // bitmap.
        setZOrderOnTop(true);
        // A translucent format lets CLEAR leave transparent pixels, so the background shows
        // through around the arc.
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        setFocusable(true);
        requestFocus();
        // SurfaceView skips onDraw by default; this allows the background bitmap to be painted.
        setWillNotDraw(false);
    }

    /**
     * Empty; no pausing takes place.
     */
    public void Pause() {
    }

    /**
     * True after a foreground surfaceChanged and until the notify-data branch starts the animator.
     */
    public boolean getSurfaceView() {
        return mSurfaceView;
    }

    public void setSurfaceView(boolean surfaceview) {
        mSurfaceView = surfaceview;
    }

    /**
     * These step, distance and calorie holders are set and read only through their accessors;
     * drawing never reads them.
     */
    public void setTempCurrentStep(int CurrentStep) {
        mCurrentTempStep = CurrentStep;
    }

    public int getTempCurrentStep() {
        return mCurrentTempStep;
    }

    public void setTempCurrentDistance(float CurrentDistance) {
        mCurrentTempDistance = CurrentDistance;
    }

    public float getTempCurrentDistance() {
        return mCurrentTempDistance;
    }

    public void setTempCurrentCalorie(float CurrentCalorie) {
        mCurrentTempCalorie = CurrentCalorie;
    }

    public float getTempCurrentCalorie() {
        return mCurrentTempCalorie;
    }

    /**
     * Starts the waiting animator built by updateProgressbar; does nothing if no animator exists
     * yet.
     */
    public void setProgressBarStart() {
        LogUtil.i("ssooki", "setProgressBarStart");
        if (mSetpsProgressbar.mProgressAnimator != null) {
            LogUtil.i("ssooki", "mSetpsProgressbar.mProgressAnimator.start()44444444444444");
            mSetpsProgressbar.mProgressAnimator.start();
        }
    }

    /**
     * Entry point for a new step count. It records whether the count changed, builds the animator
     * and stores the count for the next comparison.
     */
    public void updateProgressbar(int steps, boolean todayStepInit) {
        LogUtil.i("ssooki", "updateProgressbar");
        LogUtil.i("ssooki", "steps" + steps);
        LogUtil.i("ssooki", "todayStepInit" + todayStepInit);
        LogUtil.i("ssooki", "mSetpsProgressbar.getCurStep()" + mSetpsProgressbar.getCurStep());
        // Example: 500 followed by 500 gives false, so the centre shows 500 at once instead of
        // counting up.
        if (mSetpsProgressbar.getCurStep() == steps) {
            mSetpsProgressbar.setCurStepUpdate(false);
        } else {
            mSetpsProgressbar.setCurStepUpdate(true);
        }
        // The change flag is set before this call and the stored count is updated only after it,
        // so the comparison uses the previous call's value.
        mSetpsProgressbar.setCurrentValues(steps, todayStepInit);
        mSetpsProgressbar.setCurStep(steps);
    }

    /**
     * Cancels the ring animation and detaches its listeners.
     */
    public void setAnimationClose() {
        mSetpsProgressbar.setAnimationClose();
    }

    public float getProgreesbarValue() {
        return mSetpsProgressbar.getCurrentProgressValues();
    }

    /**
     * Changes the goal and degrees-per-step ratio but does not redraw; the next update uses the
     * new goal.
     */
    public void setStepGoal(int value) {
        mSetpsProgressbar.setMaxValues(value);
    }

    /**
     * Needs an existing animator, created by updateProgressbar.
     */
    public boolean isAnimation() {
        return mSetpsProgressbar.isAnimation();
    }

    /**
     * Stores a flag that nothing in the drawing reads.
     */
    public void setInitTodayStepProgress(boolean initdrawing) {
        mInitDrawing = initdrawing;
    }

    public boolean getInitTodayStepProgress() {
        return mInitDrawing;
    }


}
