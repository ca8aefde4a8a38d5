package android.ccdt.dvb.view.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A menu of items shown in a list view. The list view is handed in by the menu's owner and is
 * reused by SubMenuHelper for the sub menus.
 */
public class MenuBuilder {

    /**
     * Told when an item is chosen and when a sub menu closes.
     */
    public interface Callback {
        boolean onMenuItemSelected(MenuBuilder menu, MenuItemImpl item);

        void onCloseSubMenu(SubMenuBuilder menu);
    }

    private final View mListView;
    private int[] mSubMenuDimension;
    private Callback mCallback;
    protected final ArrayList<MenuItemImpl> mItems = new ArrayList<MenuItemImpl>();

    public MenuBuilder(View listView) {
        mListView = listView;
    }

    public MenuItemImpl add(int itemId, CharSequence title) {
        MenuItemImpl item = new MenuItemImpl(this, itemId, title);
        mItems.add(item);
        return item;
    }

    public SubMenuBuilder addSubMenu(int itemId, CharSequence title) {
        SubMenuBuilder sub = new SubMenuBuilder(this, add(itemId, title));
        sub.setCallback(mCallback);
        return sub;
    }

    public View getListView() {
        return mListView;
    }

    /**
     * @return width and height of the sub menu window, or null for wrap content
     */
    public int[] getSubMenuDimension() {
        return mSubMenuDimension;
    }

    public void setSubMenuDimension(int width, int height) {
        mSubMenuDimension = new int[] { width, height };
    }

    public Callback getCallback() {
        return mCallback;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Tells the callback that item was chosen.
     *
     * @return whether the callback handled it
     */
    public boolean performItemAction(MenuItemImpl item, int flags) {
        return item != null && mCallback != null && mCallback.onMenuItemSelected(this, item);
    }

    /**
     * The items as list rows; each row is the item's own view.
     */
    public ListAdapter getMenuAdapter(final int menuType) {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public MenuItemImpl getItem(int position) {
                return mItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return mItems.get(position).getItemId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return mItems.get(position).getItemView(menuType, parent);
            }
        };
    }
}
