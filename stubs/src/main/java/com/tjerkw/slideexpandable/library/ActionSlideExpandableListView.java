// Stand-in for SlideExpandableListView (com.tjerkw.slideexpandable.library): a ListView whose rows each hold a view
// with id expandable_toggle_button that shows or hides the row's view with id expandable (ids of the app's R).
package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.BitSet;

public class ActionSlideExpandableListView extends ListView {

    public ActionSlideExpandableListView(Context context) {
        super(context);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new ExpandableAdapter(adapter));
    }

    /** Wraps the rows of an adapter: each row starts collapsed, its toggle opens and closes it. */
    private class ExpandableAdapter extends android.widget.BaseAdapter implements WrapperListAdapter {
        private final ListAdapter wrapped;
        private final BitSet open = new BitSet();
        private final int toggleId, expandableId;

        ExpandableAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            String pkg = getContext().getPackageName();
            toggleId = getResources().getIdentifier("expandable_toggle_button", "id", pkg);
            expandableId = getResources().getIdentifier("expandable", "id", pkg);
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return wrapped;
        }

        @Override
        public int getCount() {
            return wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return wrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return wrapped.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = wrapped.getView(position, convertView, parent);
            View toggle = row.findViewById(toggleId);
            final View target = row.findViewById(expandableId);
            if (toggle != null && target != null) {
                target.setVisibility(open.get(position) ? View.VISIBLE : View.GONE);
                toggle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows or hides the row at once and leaves other open rows as they are,
                        // unlike the library, which slides the row open or shut and closes the row
                        // opened before.
                        open.flip(position);
                        target.setVisibility(open.get(position) ? View.VISIBLE : View.GONE);
                    }
                });
            }
            return row;
        }
    }
}
