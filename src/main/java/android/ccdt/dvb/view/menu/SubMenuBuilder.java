package android.ccdt.dvb.view.menu;

import android.view.View;
import android.widget.AdapterView;

/**
 * The menu of one item of a parent menu; it shows in the parent's list view.
 */
public class SubMenuBuilder extends MenuBuilder {

    /**
     * Told when a row of the sub menu is clicked, before the item's action.
     */
    public interface OnSubItemClickListener {
        void onSubItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private final MenuItemImpl mItem;

    public SubMenuBuilder(MenuBuilder parent, MenuItemImpl item) {
        super(parent.getListView());
        mItem = item;
    }

    /**
     * @return the parent menu's item that opens this sub menu
     */
    public MenuItemImpl getItem() {
        return mItem;
    }
}
