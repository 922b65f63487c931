/*
 * Square color picker: a hue area whose top half fades toward white and bottom half toward dark,
 * and below it a bar that blends the chosen color toward white. Up to two pickers share the area,
 * index 0 drawn with the text bitmaps and index 1 with the ground bitmaps, and activeIndex decides
 * which one a touch moves. onMeasure sizes everything from the width and installs the area shader,
 * and onDraw paints relative to the view center. onTouchEvent resolves a down event by hit
 * testing, then hands later moves to moveSelected, which updates points, positions and colors and
 * reports them to the listener. Points are stored relative to the center, and colorAtPoint mirrors
 * the area shader so reported colors match what is drawn.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

public class ColorPickerView extends View {

    /**
     * Text form of the -99999 sentinel that also marks an unset picker point in points.
     */
    public static final String UNSET_VALUE = Float.toString(-99999f);

    // 取色区域渐变色
    private static final int[] HUE_COLORS = {0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff,
            0xffff0000};
    // 取色区域白色
    private static final int[] WHITE_GRADIENT = {0xfff0f0f0, 0x00f0f0f0};
    // 取色区域黑色
    private static final int[] BLACK_GRADIENT = {0xfff0f0f0, 0xff101010};

    /**
     * Receives every color change made in moveSelected; while null, changes are only redrawn.
     */
    private OnColorChangeListener listener;

    /**
     * 是否已确定位置
     */
    private boolean[] hasPosition = new boolean[]{false, false};

    /**
     * 颜色
     */
    private int[] colors = new int[]{Color.BLACK, Color.WHITE};
    /**
     * 颜色位置
     */
    private float[] positions = new float[]{0, 0};
    /**
     * 取色点位置(不包括滑动条中的滑块，只是上面的取色指示+)
     */
    private PointF[] points = new PointF[]{new PointF(-99999.0f, -99999.0f),
            new PointF(-99999.0f, -99999.0f)};

    // 取色点位置是否固定
    private boolean fixedPosition = false;

    /**
     * 滑块的大小
     */
    private float pointerSize = dipToPx(8);
    /**
     * 选中指示器的大小
     */
    private float selectorSize = dipToPx(10);
    /**
     * 边距
     */
    private float spacing = dipToPx(10);
    /**
     * 滑动条的高度
     */
    private float barHeight = dipToPx(10);
    /**
     * 间距
     */
    private float gap = dipToPx(20);

    /**
     * 底部间距
     */
    private float bottomSpacing = dipToPx(10);
    /**
     * 顶部间距
     */
    private float topPadding = dipToPx(10);

    /**
     * 标题字体大小
     */
    private float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources()
            .getDisplayMetrics());

    /**
     * Drawn centered in a banner above the area when non-empty; the banner's textSize is part of
     * the default measured height.
     */
    private String title;

    /**
     * 滑动条区域
     */
    private RectF slideBounds;

    /**
     * 控件水平中心X
     */
    private int centerX;
    /**
     * 控件垂直中心Y
     */
    private int centerY;
    /**
     * 取色区域的半径
     */
    private float radius;
    /**
     * 控件宽度
     */
    private int measuredWidth;
    /**
     * 控件高度
     */
    private int measuredHeight;

    /**
     * Fills the color area with the composed hue/white/dark shader that onMeasure installs.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** 是否触摸了颜色滑动条中的滑块 */
    private boolean touchingSlide;

    /** 是否触摸了取色区域中的取色点 */
    private boolean touchingPointer = true;

    /** 当前操作颜色 */
    private int activeIndex;

    /**
     * Shared by borders, title, bevel and fallback selectors; configurePaint resets color, shader,
     * stroke and style before each use so settings from the previous drawing do not carry over.
     */
    private Paint mainPaint;

    /**
     * Paints the slider bar with a gradient built from gradientColors on every draw.
     */
    private Paint slidePaint;
    private Shader shader;
    /**
     * [0] is the active picker's color and [1] white; interpolating it at the slider position
     * gives the color reported while sliding.
     */
    private int[] gradientColors;
    /**
     * Set by restoreState so the next onDraw copies the restored color into gradientColors even
     * when no picker is being touched.
     */
    private boolean dirty;

    /**
     * Only when exactly 1 is the second (ground) picker drawn and selectable; any other value
     * forces activeIndex to 0 on touch.
     */
    private int pointerCount;

    /**
     * By index: 0 the unselected picker image, 1 the selected picker image, 2 the slider thumb, as
     * onDraw picks them.
     */
    private Bitmap[] textBitmaps; // text box、text color drawable
    private Bitmap[] groundBitmaps; // ground box、ground color drawable
    /**
     * Sizes matching the bitmaps at the same index, used by the touch hit tests.
     */
    private SelectorSize[] textSelectors;
    private SelectorSize[] groundSelectors;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint.setStyle(Paint.Style.FILL);

        mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // activeIndex is still 0 here, so the bar starts from the text picker's color.
        gradientColors = new int[]{colors[activeIndex], Color.WHITE};
        slidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textBitmaps = new Bitmap[3];
        groundBitmaps = new Bitmap[3];
        textSelectors = new SelectorSize[3];
        groundSelectors = new SelectorSize[3];
    }

    /**
     * 加载文字颜色指示图片
     */
    public final void loadTextBitmaps() {
        // onTouchEvent reads these selector sizes, so both loaders need to run before the view
        // gets touches; a failure is logged and leaves the remaining slots unset.
        try {
            textBitmaps[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.text_color_picker);
            textSelectors[0] = createSelector(textBitmaps[0], 0);
            textBitmaps[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.text_color_selected);
            textSelectors[1] = createSelector(textBitmaps[1], 1);
            textBitmaps[2] = BitmapFactory.decodeResource(this.getResources(), R.drawable.text_color_rector);
            textSelectors[2] = createSelector(textBitmaps[2], 2);
        } catch (Exception e) {
            Log.e("ColorPickerView", e.getMessage(), e);
        }
    }

    /**
     * 加载背景颜色指示图片
     */
    public final void loadGroundBitmaps() {
        try {
            groundBitmaps[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.ground_color_picker);
            groundSelectors[0] = createSelector(groundBitmaps[0], 0);
            groundBitmaps[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.ground_color_selected);
            groundSelectors[1] = createSelector(groundBitmaps[1], 1);
            groundBitmaps[2] = BitmapFactory.decodeResource(this.getResources(), R.drawable.ground_color_rector);
            groundSelectors[2] = createSelector(groundBitmaps[2], 2);
        } catch (Exception e) {
            Log.e("ColorPickerView", e.getMessage(), e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        AppUtils.setLayerType(this, 1);
        super.onAttachedToWindow();
    }

    /**
     * @param resId 标题字符串资源ID
     */
    public final void setTitle(int resId) {
        this.title = getResources().getString(resId);
    }

    /**
     * @param listener the listener to set
     */
    public final void setListener(OnColorChangeListener listener) {
        this.listener = listener;
    }


    public final void setPointerCount(int count) {
        pointerCount = count;
    }

    /**
     * Takes the bitmap's size, or, if decoding failed or the bitmap is recycled, a square of
     * selectorSize for the slider thumb (type 2) or pointerSize for a picker.
     */
    private SelectorSize createSelector(Bitmap bmp, int selectType) {
        SelectorSize selectorSize = new SelectorSize();
        if (bmp == null || bmp.isRecycled()) {
            selectorSize.height = selectType == 2 ? this.selectorSize : pointerSize;
            selectorSize.width = selectorSize.height;
        } else {
            selectorSize.height = bmp.getHeight();
            selectorSize.width = bmp.getWidth();
        }
        return selectorSize;
    }

    private float dipToPx(float dip) {
        return TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    /**
     * Linear blend rounded to the nearest int; for example (0, 255, 0.5) gives 127.5, rounded to
     * 128.
     */
    private static int interpolateInt(int v1, int v2, float amount) {
        return Math.round(v1 + (v2 - v1) * amount);
    }

    /**
     * Darkens pointerColor by how far v lies below 255, never going under 0; v = 255 leaves it
     * unchanged, v = 128 takes 127 off.
     */
    private static int subtractClamped(int v, int pointerColor) {
        int out = pointerColor - (255 - v);
        return out < 0 ? 0 : out;
    }

    /**
     * Blends each ARGB channel of gradient[0] toward gradient[1]: amount 0 gives the first color,
     * 1 the second.
     */
    private static int interpolateColor(int[] gradient, float amount) {
        return Color.argb(interpolateInt(Color.alpha(gradient[0]), Color.alpha(gradient[1]), amount),
                interpolateInt(Color.red(gradient[0]), Color.red(gradient[1]), amount), interpolateInt(
                Color.green(gradient[0]), Color.green(gradient[1]), amount), interpolateInt(
                Color.blue(gradient[0]), Color.blue(gradient[1]), amount));
    }

    /**
     * Weights whiteChannel by alpha and pointerChannel by the remainder, truncating; alpha 1 gives
     * the white, 0 the hue.
     */
    private static int lerpChannel(int whiteChannel, int pointerChannel, float alpha) {
        return (int) (whiteChannel * alpha + pointerChannel * (1.0f - alpha));
    }

    /**
     * Applies a move or up event in view coordinates. It first shifts them to center-relative
     * values. Then it either updates the slider position, when the down landed on the bar, which
     * wins over the area, or moves the active picker inside the area. Finally it reports the new
     * color and redraws. If the down hit neither, nothing changes.
     */
    private void moveSelected(float posX, float posY) {
        PointF center = new PointF();
        if (touchingPointer || touchingSlide) {
            // This is the stored PointF itself, so the writes below move the picker in place,
            // including a PointF handed to restoreState.
            PointF bgPoint = points[activeIndex];
            posX -= centerX;
            posY -= centerY;
            center.y = slideBounds.top + (slideBounds.bottom - slideBounds.top) / 2;
            // 在滑动条中
            if (touchingSlide) {
                // Keeps the thumb within the bar's ends.
                if (posX <= slideBounds.left) {
                    posX = slideBounds.left;
                } else if (posX >= slideBounds.right) {
                    posX = slideBounds.right;
                }
                center.x = posX;
            } else {
                // 在颜色取色面板上
                float width = slideBounds.right - slideBounds.left;
                float position = positions[activeIndex];
                center.x = position * width - width / 2;
                // 忽略滑块大小(x轴)
                if (posX <= -radius) {
                    posX = -radius + 1;
                } else if (posX >= radius) {
                    posX = radius - 1;
                }
                bgPoint.x = posX;
                // 忽略滑块大小(y轴)
                if (posY <= -radius) {
                    posY = -radius + 1;
                } else if (posY >= radius) {
                    posY = radius - 1;
                }
                bgPoint.y = posY;
                // Marks the picker as placed so onMeasure no longer resets it to its default spot.
                hasPosition[activeIndex] = true;
            }
        }

        if (touchingSlide) {
            // Maps the thumb x from [-w/2, w/2] to 0..1; with w = 400 and x = 100, (100 + 200) /
            // 400 = 0.75.
            positions[activeIndex] = (center.x + (slideBounds.right - slideBounds.left) / 2)
                    / (slideBounds.right - slideBounds.left);
            if (listener != null) {
                // The reported color is the active color blended toward white by the slider
                // position; the area point is unchanged.
                listener.onColorChanged(activeIndex, interpolateColor(gradientColors, positions[activeIndex]),
                        positions[activeIndex], points[activeIndex]);
            }
        } else if (touchingPointer) {
            // Picking in the area resets the slider to 0, so the reported color is the pure area
            // color.
            colors[activeIndex] = colorAtPoint(HUE_COLORS, points[activeIndex]);
            positions[activeIndex] = 0;
            if (listener != null) {
                listener.onColorChanged(activeIndex, colors[activeIndex], 0, points[activeIndex]);
            }
        }
        invalidate();
    }

    /**
     * Computes the area color at a center-relative point the way the area shader mixes it: a hue
     * from x across six equal bands, then toward white above the center or darker below. With
     * radius 200 and point (100, 100): abscissa 300, band width 66.67, index 4 (blue to magenta)
     * at 0.5 gives (128, 0, 255). belowShade 0.5 makes the dark channel 128, so subtractClamped
     * removes 127 and yields (1, 0, 128).
     */
    private int colorAtPoint(int[] colors, PointF posPoint) {
        float abscissa = posPoint.x + radius;
        float ordinate = posPoint.y;
        int pointerColor = Color.WHITE;
        // 超出上方
        if (ordinate < -(radius - 5.0f)) {
            pointerColor = Color.WHITE;
        }
        // 超出下方
        else if (ordinate > radius - 5.0f) {
            pointerColor = Color.BLACK;
        } else {
            // Seven stops make six bands, each a third of the radius wide.
            float hueWidth = radius * 2.0f / (colors.length - 1);
            int baseHueIndex = (int) (abscissa / hueWidth);
            int baseHue = interpolateColor(new int[]{colors[baseHueIndex], colors[baseHueIndex + 1]},
                    (abscissa % hueWidth) / hueWidth);
            // 上半部分
            if (ordinate < 0) {
                // Runs from 0 at the top edge to 1 at the center; the white gradient's alpha falls
                // from 255 to 0 along it, so the hue shows through more toward the center.
                float aboveShade = (ordinate + radius) / radius;
                int aboveShadeColor = interpolateColor(WHITE_GRADIENT, aboveShade);
                float aboveShadeAlpha = Color.alpha(aboveShadeColor) / 255.0f;
                pointerColor = Color.argb(0xff,
                        lerpChannel(Color.red(aboveShadeColor), Color.red(baseHue), aboveShadeAlpha),
                        lerpChannel(Color.green(aboveShadeColor), Color.green(baseHue), aboveShadeAlpha),
                        lerpChannel(Color.blue(aboveShadeColor), Color.blue(baseHue), aboveShadeAlpha));
            }
            // 下半部分
            else {
                // Runs from 0 at the center to 1 at the bottom edge, taking the dark gradient from
                // 240 down to 16 per channel.
                float belowShade = ordinate / radius;
                int belowShadeColor = interpolateColor(BLACK_GRADIENT, belowShade);
                pointerColor = Color.argb(
                        0xff,
                        subtractClamped((Color.red(belowShadeColor)), Color.red(baseHue)),
                        subtractClamped((Color.green(belowShadeColor)), (Color.green(baseHue))),
                        subtractClamped((Color.blue(belowShadeColor)), Color.blue(baseHue))

                );
            }
        }

        return pointerColor;
    }

    /**
     * 设置颜色列表及点位置
     */
    public final void restoreState(int[] colors, float[] positions, PointF[] points) {
        // 恢复控件状态
        if (colors != null && colors.length == 2 && positions != null && positions.length == 2 && points != null
                && points.length == 2) {
            // Only positions and points are taken; each color is recomputed from its point, so the
            // colors argument only has to have length 2. A point still at the -99999 sentinel
            // leaves hasPosition false, so onMeasure places it at its default.
            float position = positions[0];
            PointF point = points[0];
            if (point.x != -99999.0f || point.y != -99999.0f) {
                hasPosition[0] = true;
            }
            this.positions[0] = position;
            // The caller's PointF is kept by reference, not copied.
            this.points[0] = point;
            int color = colorAtPoint(HUE_COLORS, point);
            this.colors[0] = color;

            position = positions[1];
            point = points[1];
            if (point.x != -99999.0f || point.y != -99999.0f) {
                hasPosition[1] = true;
            }
            this.positions[1] = position;
            this.points[1] = point;
            color = colorAtPoint(HUE_COLORS, point);
            this.colors[1] = color;
            dirty = true;
        }

        // 取色区域的半径已知
        if (radius > 0.0f) {
            // Once the view is measured, this stops later onMeasure calls from recomputing the
            // restored colors.
            fixedPosition = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All drawing below uses center-relative coordinates, matching how points and slideBounds
        // are stored.
        canvas.translate(centerX, centerY);
        // 绘制标题背景
        if (!TextUtils.isEmpty(title)) {
            float left = -measuredWidth / 2;
            float top = -radius - gap - textSize;
            float height = textSize;
            // Alpha 0 at the left edge rising to opaque at the center, mirrored beyond it, so the
            // banner fades out at both sides.
            Shader s = new LinearGradient(left, top, 0, top, new int[]{0x38424c, 0xff38424c}, null, Shader.TileMode.MIRROR);
            configurePaint(0xff38424c, textSize, s, Paint.Style.FILL);
            canvas.drawRect(left, top - dipToPx(3), -left, top + height + dipToPx(8), mainPaint);

            configurePaint(0xfffdfedf, dipToPx(0), null, Paint.Style.FILL);
            mainPaint.setTextSize(textSize);
            canvas.drawText(title, -mainPaint.measureText(title) / 2, top + textSize, mainPaint);
        }

        // 取色区域主体
        RectF bounds = new RectF(-radius, -radius, radius, radius);
        canvas.drawRect(bounds, paint);

        // 绘制外边框
        configurePaint(0xff8b8e92, dipToPx(1), null, Paint.Style.STROKE);
        // Offset by half the stroke width so the stroke lies just outside the area instead of
        // covering its edge pixels.
        float off = radius + mainPaint.getStrokeWidth() / 2;
        bounds.set(-off, -off, off, off);
        canvas.drawRect(bounds, mainPaint);

        // 绘制内边框
        configurePaint(0xffccd0d3, dipToPx(5), null, Paint.Style.STROKE);
        off = radius + (mainPaint.getStrokeWidth() + 1.0f) / 2;
        bounds.set(-off, -off, off, off);
        canvas.drawRect(bounds, mainPaint);


        // The text picker shows its selected image (slot 1) while it is the active one, its plain
        // image (slot 0) otherwise.
        drawSelector(canvas, textBitmaps[activeIndex == 0 ? 1 : 0], pointerSize, points[0]);
        Log.e("ColorPickerView", "## b: " + pointerSize + ", point: (" + points[0].x + ", " + points[0].y + ")");
        // The ground picker is drawn only in two-picker mode.
        if (pointerCount == 1) {
            drawSelector(canvas, groundBitmaps[activeIndex == 1 ? 1 : 0], pointerSize, points[1]);
        }

        // 当前单击了某个颜色指示器对应的取色点或取色点位置已改变,更新颜色值
        if (touchingPointer || dirty) {
            // gradientColors[0] follows the active color only on a picker touch or after
            // restoreState, so dragging the slider keeps the bar's gradient steady;
            // touchingPointer starts true, so the first draw also seeds it.
            gradientColors[0] = colors[activeIndex];
            dirty = false;
        }

        // 色环条
        shader = new LinearGradient(slideBounds.left, 0, slideBounds.right, 0, gradientColors, null,
                Shader.TileMode.MIRROR);
        // Rebuilt on every draw because gradientColors[0] may have changed.
        slidePaint.setShader(shader);
        canvas.drawRect(slideBounds.left, slideBounds.top, slideBounds.right, slideBounds.bottom, slidePaint);
        // 色环条浮雕
        configurePaint(0, dipToPx(6), null, Paint.Style.FILL);
        // Half of the 6 dp stroke; the bevel lines are placed this far outside the bar so the wide
        // strokes frame it.
        float s = mainPaint.getStrokeWidth() / 2;
        Shader toShader = new LinearGradient(slideBounds.left - s * 2, slideBounds.top - s * 2, slideBounds.left - s * 4,
                slideBounds.top - s * 2, 0x276282, 0xff276282, Shader.TileMode.MIRROR);
        mainPaint.setShader(toShader);
        //left
        canvas.drawLine(slideBounds.left - s, slideBounds.top - s * 2, slideBounds.left - s, slideBounds.bottom + s * 2, mainPaint);
        //top
        canvas.drawLine(slideBounds.left - s * 2, slideBounds.top - s, slideBounds.right + s * 2, slideBounds.top - s, mainPaint);
        //right
        canvas.drawLine(slideBounds.right + s, slideBounds.top - s * 2, slideBounds.right + s, slideBounds.bottom + s * 2, mainPaint);
        //bottom
        canvas.drawLine(slideBounds.left - s * 2, slideBounds.bottom + s, slideBounds.right + s * 2, slideBounds.bottom + s, mainPaint);

        // 绘制色环条上的滑块
        Bitmap sliderBitmap = activeIndex == 1 ? groundBitmaps[2] : textBitmaps[2];
        // Fallback square size when the thumb bitmap is missing.
        float size = selectorSize;
        float width = slideBounds.right - slideBounds.left;
        float posY = slideBounds.bottom - (slideBounds.bottom - slideBounds.top) / 2;
        // Inverse of the mapping in moveSelected: position 0.75 with width 400 puts the thumb at x
        // = 100.
        PointF point = new PointF(positions[activeIndex] * width - width / 2, posY);
        drawSelector(canvas, sliderBitmap, size, point);
        super.onDraw(canvas);
    }


    /**
     * Centers bmp on position; without a usable bitmap it draws a white 3 dp outlined square
     * reaching bounds on each side of the point. A null position is drawn at the center.
     */
    private void drawSelector(Canvas canvas, Bitmap bmp, float bounds, PointF position) {
        if (position == null) {
            position = new PointF(0, 0);
            Log.e("ColorPickerView", "## ** draw slide error, point is null. **");
        }
        if (bmp == null || bmp.isRecycled()) {
            configurePaint(Color.WHITE, dipToPx(3), null, Paint.Style.STROKE);
            canvas.drawRect(position.x - bounds, position.y - bounds, position.x + bounds, position.y + bounds,
                    mainPaint);
        } else {
            float fx = position.x - bmp.getWidth() / 2.0f;
            float fy = position.y - bmp.getHeight() / 2.0f;
            canvas.drawBitmap(bmp, fx, fy, null);
        }
    }

    /**
     * Sets every mainPaint property each time, including clearing the shader when null is passed.
     */
    private void configurePaint(int color, float strokeWidth, Shader shader, Paint.Style style) {
        mainPaint.setColor(color);
        mainPaint.setShader(shader);
        mainPaint.setStrokeWidth(strokeWidth);
        mainPaint.setStyle(style);
    }

    /**
     * Derives all geometry from the width: the area side is 80% of it, and the default height
     * stacks the paddings, half the bar, two gaps, two pointer sizes, the area, the title and the
     * bottom spacing. It also places unset pickers, refreshes colors and builds the area shader,
     * so it has to run before onDraw or a touch relies on radius or slideBounds.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int defaultSize = 500;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Uses the spec size when bounded, 500 px when unspecified.
        measuredWidth = widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY ? widthSize : defaultSize;

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        defaultSize = (int) (topPadding + spacing + barHeight / 2 + gap + pointerSize + measuredWidth * 0.8f
                + pointerSize + gap + textSize + bottomSpacing + 0.5f);
        // The default height is capped at the spec size when bounded.
        measuredHeight = heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.EXACTLY ? defaultSize > heightSize ? heightSize
                : defaultSize
                : defaultSize;
        setMeasuredDimension(measuredWidth, measuredHeight);

        centerX = measuredWidth / 2;
        centerY = measuredHeight / 2 + 0;
        // For example, a width of 500 gives a radius of 200.
        radius = measuredWidth * 0.80f / 2;

        // 初始取色点默认位置
        if (!hasPosition[0]) {
            // Default spots: the text picker at (r/2, r/2) in the lower right, the ground picker
            // at (-r/2, -r/2) in the upper left.
            points[0].x = radius / 2;
            points[0].y = radius / 2;
            colors[0] = colorAtPoint(HUE_COLORS, points[0]);
        }
        // 取色点位置未固定时重新计算颜色值
        else if (!fixedPosition) {
            // A new radius maps a stored point to another color, so the color is recomputed unless
            // restoreState fixed it.
            colors[0] = colorAtPoint(HUE_COLORS, points[0]);
        }
        if (!hasPosition[1]) {
            points[1].x = -radius / 2;
            points[1].y = -radius / 2;
            colors[1] = colorAtPoint(HUE_COLORS, points[1]);
        }
        // 取色点位置未固定时重新计算颜色值
        else if (!fixedPosition) {
            colors[1] = colorAtPoint(HUE_COLORS, points[1]);
        }

        if (paint != null) {
            // 渐变色
            Shader shader = new LinearGradient(-radius, 0, radius, 0, HUE_COLORS, null, Shader.TileMode.MIRROR);
            // 白色到透明
            Shader shader2 = new LinearGradient(0, -radius, 0, 0, WHITE_GRADIENT, null, Shader.TileMode.CLAMP);

            ComposeShader ashader = new ComposeShader(shader, shader2, PorterDuff.Mode.SCREEN);
            // 由浅到深
            Shader shader3 = new LinearGradient(0, 0, 0, radius, BLACK_GRADIENT, null, Shader.TileMode.CLAMP);

            ComposeShader ashader2 = new ComposeShader(ashader, shader3, PorterDuff.Mode.MULTIPLY);

            paint.setShader(ashader2);
        }

        // 颜色选择条领域
        slideBounds = new RectF();
        slideBounds.left = -radius;
        // The bar sits below the area by gap plus half the paint's stroke miter.
        slideBounds.top = radius + mainPaint.getStrokeMiter() * 0.5f + gap;
        slideBounds.right = radius;
        slideBounds.bottom = slideBounds.top + barHeight;

        invalidate();
    }

    /**
     * Always returns true, so the view keeps receiving the rest of the gesture. ACTION_DOWN only
     * chooses the active picker and sets the touch flags, MOVE and UP both apply the position
     * through moveSelected, and CANCEL leaves the flags as they were.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        int action = e.getAction();

        float x = e.getX();
        float y = e.getY();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                x -= centerX;
                y -= centerY;
                // 两个取色点时判断选中的是哪一个
                if (pointerCount == 1) {
                    SelectorSize textColorSelector = textSelectors[activeIndex == 1 ? 0 : 1];
                    SelectorSize groundColorSelector = groundSelectors[activeIndex == 1 ? 1 : 0];
                    if (hitTest(points[1], x, y, groundColorSelector, activeIndex == 1 ? 1 : 0)) {
                        activeIndex = 1;
                    } else if (hitTest(points[0], x, y, textColorSelector, activeIndex == 1 ? 0 : 1)) {
                        activeIndex = 0;
                    }
                } else {
                    activeIndex = 0;
                }
                SelectorSize selector = activeIndex == 1 ? groundSelectors[1] : textSelectors[1];
                float selectorHalfWidth = selector.width / 2.0f;
                float selectorHalfHeight = selector.height / 2.0f;
                // 是否在取色区域内
                touchingPointer = x > -radius - selectorHalfWidth && x < radius + selectorHalfWidth
                        && y > -radius - selectorHalfHeight && y < radius + selectorHalfHeight;
                // 滑动条
                SelectorSize slideSelector = activeIndex == 1 ? groundSelectors[2] : textSelectors[2];
                float slideSelectorHalfWidth = slideSelector.width / 2.0f;
                float slideSelectorHalfHeight = slideSelector.height / 2.0f;
                float slidePosY = slideBounds.bottom - (slideBounds.bottom - slideBounds.top) / 2;
                // The bar's hit box is its length plus half the thumb width at each end, and the
                // thumb's height around the bar's midline.
                touchingSlide = x > slideBounds.left - slideSelectorHalfWidth && x < slideBounds.right
                        + slideSelectorHalfWidth && y > slidePosY - slideSelectorHalfHeight
                        && y < slidePosY + slideSelectorHalfHeight;
                break;
            case MotionEvent.ACTION_MOVE:
                moveSelected(x, y);
                break;
            case MotionEvent.ACTION_UP:
                moveSelected(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }

    /**
     * Accepts a box reaching 0.67 of the selector's full width and height on each side of the
     * point, about 1.34 times the image; without a selector it uses the dp fallback sizes.
     */
    private boolean hitTest(PointF src, float x, float y, SelectorSize selector, int selectType) {
        float selectorHalfWidth = selector == null ? (selectType == 2 ? selectorSize : pointerSize) : selector.width * 0.67f;
        float selectorHalfHeight = selector == null ? (selectType == 2 ? selectorSize : pointerSize) : selector.height * 0.67f;

        return x > src.x - selectorHalfWidth && x < src.x + selectorHalfWidth
                && y > src.y - selectorHalfHeight && y < src.y + selectorHalfHeight;
    }

}
