package android.ccdt.dvb.view.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One item of a MenuBuilder: an id, a title and the row view that shows it.
 */
public class MenuItemImpl {

    private final MenuBuilder mMenu;
    private final int mItemId;
    private final CharSequence mTitle;
    private View mItemView;

    MenuItemImpl(MenuBuilder menu, int itemId, CharSequence title) {
        mMenu = menu;
        mItemId = itemId;
        mTitle = title;
    }

    public int getItemId() {
        return mItemId;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    /**
     * The row view of this item, made once from the menu's list view context.
     */
    public View getItemView(int menuType, ViewGroup parent) {
        if (mItemView == null) {
            TextView text = new TextView(mMenu.getListView().getContext());
            text.setText(mTitle);
            mItemView = text;
        }
        return mItemView;
    }
}
