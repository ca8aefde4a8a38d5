/*
 * Keeps the wheel's state in the labels list and the selection index. WheelAdapter maps list
 * positions to labels through labelIndex, and topPositionFor maps a label back to the list
 * position that places it in the middle row. On every scroll step the scroll listener restyles
 * rows through refreshItems; when scrolling goes idle it calls snap, which scrolls by the leftover
 * offset or, once a row is aligned, selects it. onMeasure sizes the view to wheelSize rows of one
 * measured row, and SolidDrawable paints the middle band behind the list.
 */
package cn.sollarix.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text labels built on a ListView: wheelSize rows are visible, the middle row is the
 * selection, and a finished scroll snaps to a whole row. With cycling on, the labels repeat without
 * end; otherwise blank rows pad both ends so the first and last labels can reach the middle.
 */
public class CycleWheelView extends ListView {

    /**
     * select calls this only when the new index differs from the previous selection.
     */
    public interface WheelItemSelectedListener {
        void onItemSelected(int position, String label);
    }

    public static class CycleWheelViewException extends Exception {
        public CycleWheelViewException(String detailMessage) {
            super(detailMessage);
        }
    }

    /** Where the cycling list starts, so it can be scrolled far both ways. */
    private static final int CYCLE_BASE = Integer.MAX_VALUE / 2;

    /**
     * setLabels copies the caller's list, so later changes to that list do not reach the adapter.
     */
    private List<String> labels = new ArrayList<>();
    /**
     * Visible rows; the count is odd so that row wheelSize / 2 is exactly in the middle.
     */
    private int wheelSize = 5;
    /**
     * 0 means newItem builds a default centred TextView.
     */
    private int itemLayout;
    /**
     * 0 means the row view itself is treated as the label.
     */
    private int labelId;
    private boolean cycleEnable;
    /**
     * Index into labels, from 0 to size - 1; starts at 0.
     */
    private int selection;
    /**
     * Alpha multiplier per row of distance from the middle; with 0.7, a row two away gets 0.49.
     */
    private float alphaGradual = 0.7f;
    private int dividerColor;
    private int dividerHeight;
    private int solidColor;
    private int selectSolidColor;
    private int labelColor = 0xff999999;
    private int labelSelectColor = 0xff000000;
    /**
     * Cached row height. It stays 0 until itemHeight() measures a row and is reset when the item
     * layout changes.
     */
    private int itemHeight;
    private WheelItemSelectedListener listener;
    private final WheelAdapter adapter = new WheelAdapter();

    public CycleWheelView(Context context) {
        this(context, null);
    }

    public CycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setScrollingCacheEnabled(false);
        setDivider(null);
        setDividerHeight(0);
        // The background reads itemHeight, wheelSize and the colours at draw time, so it follows
        // changes without being replaced.
        setBackground(new SolidDrawable());
        setAdapter(adapter);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Snapping waits until the list stops; a row is selected only once it is exactly
                // aligned (see snap).
                if (scrollState == SCROLL_STATE_IDLE) {
                    snap();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshItems();
            }
        });
    }

    public void setLabels(List<String> labels) {
        this.labels = new ArrayList<>(labels);
        adapter.notifyDataSetChanged();
        // Keeps the old selection if it is still in range, or else clamps it to the last label. An
        // empty list yields 0, which setSelection then ignores.
        setSelection(Math.min(selection, Math.max(labels.size() - 1, 0)));
    }

    /**
     * @param size the visible rows: odd and at least 3
     */
    public void setWheelSize(int size) throws CycleWheelViewException {
        if (size < 3 || size % 2 == 0) {
            throw new CycleWheelViewException("Wheel Size Error, Must be 3,5,7,9...");
        }
        wheelSize = size;
        adapter.notifyDataSetChanged();
        requestLayout();
    }

    public void setWheelItemLayout(int itemResId, int labelViewId) {
        itemLayout = itemResId;
        labelId = labelViewId;
        // Forces the next onMeasure to measure a row of the new layout.
        itemHeight = 0;
        adapter.notifyDataSetChanged();
        requestLayout();
    }

    public void setCycleEnable(boolean enable) {
        if (cycleEnable != enable) {
            cycleEnable = enable;
            adapter.notifyDataSetChanged();
            // Re-centres the current label, because a list position means something different with
            // and without cycling.
            setSelection(selection);
        }
    }

    /**
     * Brings the label at this index to the middle row.
     */
    @Override
    public void setSelection(int position) {
        if (labels.isEmpty()) {
            return;
        }
        // Wraps any integer into range, negatives included: with 5 labels, -1 becomes 4 and 7
        // becomes 2.
        position = ((position % labels.size()) + labels.size()) % labels.size();
        // Puts the returned position at the top, so the label lands wheelSize / 2 rows lower, in
        // the middle row.
        setSelectionFromTop(topPositionFor(position), 0);
        select(position);
    }

    public int getSelection() {
        return selection;
    }

    public void setAlphaGradual(float alphaGradual) {
        this.alphaGradual = alphaGradual;
        refreshItems();
    }

    public void setDivider(int dividerColor, int dividerHeight) {
        this.dividerColor = dividerColor;
        this.dividerHeight = dividerHeight;
        invalidate();
    }

    public void setSolid(int unselectedSolidColor, int selectedSolidColor) {
        this.solidColor = unselectedSolidColor;
        this.selectSolidColor = selectedSolidColor;
        invalidate();
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        refreshItems();
    }

    public void setLabelSelectColor(int labelSelectColor) {
        this.labelSelectColor = labelSelectColor;
        refreshItems();
    }

    public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
        this.listener = listener;
    }

    private int topPositionFor(int index) {
        if (!cycleEnable) {
            return index;
        }
        // Rounds CYCLE_BASE down to a multiple of the label count so that base is label 0.
        // Subtracting wheelSize / 2 then lifts the label into the middle row; with wheelSize 5,
        // index 1 gets top position base - 1.
        int base = CYCLE_BASE - CYCLE_BASE % labels.size();
        return base + index - wheelSize / 2;
    }

    /** Label index of a list position, or -1 for a blank padding row. */
    private int labelIndex(int position) {
        if (labels.isEmpty()) {
            return -1;
        }
        if (cycleEnable) {
            // With cycling, every position is a label: the position modulo the count.
            return position % labels.size();
        }
        // Without cycling, the first and last wheelSize / 2 positions are blank. With 4 labels and
        // wheelSize 5, positions 0-1 and 6-7 give -1, and positions 2-5 give labels 0-3.
        int i = position - wheelSize / 2;
        return i >= 0 && i < labels.size() ? i : -1;
    }

    private void select(int index) {
        // changed is computed before the overwrite so the listener fires only on a real change,
        // while rows are restyled on every call.
        boolean changed = index != selection;
        selection = index;
        refreshItems();
        if (changed && listener != null) {
            listener.onItemSelected(index, labels.get(index));
        }
    }

    /** After a fling or drag, scrolls the nearest row into the middle and selects it. */
    private void snap() {
        View first = getChildAt(0);
        // Does nothing before the first layout or before a row height is known.
        if (first == null || itemHeight == 0) {
            return;
        }
        int top = first.getTop();
        if (top == 0) {
            // Once aligned, the middle row is the first visible position plus wheelSize / 2; a
            // blank padding row there selects nothing.
            int index = labelIndex(getFirstVisiblePosition() + wheelSize / 2);
            if (index >= 0) {
                select(index);
            }
        } else if (-top > itemHeight / 2) {
            smoothScrollBy(itemHeight + top, 50);
        } else {
            smoothScrollBy(top, 50);
        }
    }

    /** Colours the middle row's label and fades the others with their distance from it. */
    private void refreshItems() {
        // The middle child moves down by one when the first child is more than half hidden,
        // matching snap's rounding. Distance is counted in child rows from there.
        int middle = getChildCount() > 0 && getChildAt(0).getTop() < -itemHeight / 2 ? 1 : 0;
        middle += wheelSize / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            TextView label = labelView(item);
            int distance = Math.abs(i - middle);
            if (label != null) {
                label.setTextColor(distance == 0 ? labelSelectColor : labelColor);
            }
            // Fades rows geometrically: alphaGradual to the power of their distance, so the middle
            // row stays at 1.
            item.setAlpha((float) Math.pow(alphaGradual, distance));
        }
    }

    private TextView labelView(View item) {
        // A row whose label view is not a TextView gets no text or colour.
        View v = labelId != 0 ? item.findViewById(labelId) : item;
        return v instanceof TextView ? (TextView) v : null;
    }

    private int itemHeight() {
        if (itemHeight == 0) {
            View v = newItem(this);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // Measures one new row with free width and either its fixed layout height or its
            // natural height. onMeasure multiplies this by wheelSize.
            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = v.getMeasuredHeight();
        }
        return itemHeight;
    }

    private View newItem(ViewGroup parent) {
        if (itemLayout != 0) {
            return LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        }
        TextView tv = new TextView(getContext());
        // Default row padding of 12dp at top and bottom, converted to pixels with the screen
        // density.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        tv.setGravity(android.view.Gravity.CENTER);
        tv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's height spec, so the wheel is always exactly wheelSize rows tall.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight() * wheelSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Restyles rows after every layout, for example after setSelection or a data change, and
        // not only during scrolls.
        refreshItems();
    }

    private class WheelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (labels.isEmpty()) {
                return 0;
            }
            // With cycling, Integer.MAX_VALUE positions leave about a billion rows on each side of
            // CYCLE_BASE. Without it, there are the labels plus wheelSize / 2 blank rows at each
            // end.
            return cycleEnable ? Integer.MAX_VALUE : labels.size() + wheelSize - 1;
        }

        @Override
        public Object getItem(int position) {
            int i = labelIndex(position);
            return i < 0 ? "" : labels.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one; the text is set again either way.
            View item = convertView != null ? convertView : newItem(parent);
            TextView label = labelView(item);
            if (label != null) {
                label.setText((String) getItem(position));
            }
            return item;
        }
    }

    /** The background: the unselected solid, the middle row's solid, and a divider line at its edges. */
    private class SolidDrawable extends Drawable {
        private final Paint paint = new Paint();

        @Override
        public void draw(Canvas canvas) {
            int w = getBounds().width();
            // The band starts wheelSize / 2 rows down, the same row that snap and refreshItems
            // treat as selected; rows of 100 px in a 5-row wheel put it at 200..300.
            int top = itemHeight * (wheelSize / 2);
            canvas.drawColor(solidColor);
            paint.setColor(selectSolidColor);
            canvas.drawRect(0, top, w, top + itemHeight, paint);
            // Dividers are drawn inside the band along its top and bottom edges, over the selected
            // solid.
            if (dividerHeight > 0) {
                paint.setColor(dividerColor);
                canvas.drawRect(0, top, w, top + dividerHeight, paint);
                canvas.drawRect(0, top + itemHeight - dividerHeight, w, top + itemHeight, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
