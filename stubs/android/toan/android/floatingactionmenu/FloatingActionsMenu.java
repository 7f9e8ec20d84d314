/* Stand-in for the floating action menu library (not served by any registry): only the members this app calls. */
package toan.android.floatingactionmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A column of the action buttons declared inside it in the layout, each with its word (its content
 * description) beside it, plus a main button added at the bottom. Tapping the main button shows or
 * hides the others; listeners hear about it.
 */
public class FloatingActionsMenu extends LinearLayout {

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    private final FloatingActionButton mainButton;
    private OnFloatingActionsMenuUpdateListener listener;
    private boolean expanded;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.CENTER_HORIZONTAL);
        setClipChildren(false);
        setClipToPadding(false);
        mainButton = new FloatingActionButton(context);
        mainButton.setImageDrawable(new PlusDrawable(context));
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int size = Math.round(56 * getResources().getDisplayMetrics().density);
        int gap = Math.round(12 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        params.topMargin = gap;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        for (int i = 0; i < getChildCount(); i++) {
            addLabel(i, gap);
        }
        addView(mainButton, params);
        showActions(false);
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.listener = listener;
    }

    /** Icon of the main button. */
    public void setIcon(Drawable icon) {
        mainButton.setImageDrawable(icon);
    }

    public void collapse() {
        if (!expanded) {
            return;
        }
        expanded = false;
        showActions(false);
        if (listener != null) {
            listener.onMenuCollapsed();
        }
    }

    private void expand() {
        expanded = true;
        showActions(true);
        if (listener != null) {
            listener.onMenuExpanded();
        }
    }

    /** Puts the item at this index in a row behind its word. */
    private void addLabel(int index, int gap) {
        View item = getChildAt(index);
        removeViewAt(index);
        TextView label = new TextView(getContext());
        label.setText(item.getContentDescription());
        label.setTextColor(0xFFFFFFFF);
        label.setBackgroundColor(0xFF424242);
        label.setPadding(gap / 2, gap / 4, gap / 2, gap / 4);
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.rightMargin = gap;
        row.addView(label, labelParams);
        row.addView(item, item.getLayoutParams());
        addView(row, index);
    }

    /**
     * Buttons appear and disappear at once by changing their visibility in this stub, while the
     * library's menu animates them in and out.
     */
    private void showActions(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mainButton) {
                child.setVisibility(show ? VISIBLE : GONE);
            }
        }
    }

    /** A white plus sign, the main button's icon until the app sets one. */
    private static class PlusDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        PlusDrawable(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            size = Math.round(24 * density);
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(2 * density);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float inset = b.width() / 5f;
            canvas.drawLine(b.left + inset, b.exactCenterY(), b.right - inset, b.exactCenterY(), paint);
            canvas.drawLine(b.exactCenterX(), b.top + inset, b.exactCenterX(), b.bottom - inset, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
