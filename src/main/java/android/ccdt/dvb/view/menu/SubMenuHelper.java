/*
 * Shows a sub menu's items in a popup window that reuses the parent MenuBuilder's list view,
 * placed just above the sub menu's own item on screen. show() puts the sub menu's adapter on that
 * list and installs key and click listeners. A click notifies the user listener, runs the item's
 * action through MenuBuilder, then closes the popup. dismiss() tells the MenuBuilder callback the
 * sub menu closed, then hides the window, and does nothing before show() has created a window.
 */
package android.ccdt.dvb.view.menu;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

/**
 * The helper for dealing with sub menus.
 */
public class SubMenuHelper {
    
    private MenuBuilder mMenuBuilder;
    
    private ListAdapter mAdapter;
    
    private AbsListView mListView;
    
    private PopupWindow mWindow;
    
    private SubMenuBuilder.OnSubItemClickListener mSubItemListener;
    
    private SubMenuBuilder mSubMenuBuilder;
    
    private View.OnKeyListener mSubMenuKeyListener;
    
    /**
     * Set the user click listener.
     * @param listener the user click listener to set.
     */
    public void setOnSubItemClickListener(SubMenuBuilder.OnSubItemClickListener listener) {
        mSubItemListener = listener;
    }
    
    /**
     * Construct sub menu helper with MenuBuilder.
     * @param menu the MenuBuilder to create this helper.
     */
    public SubMenuHelper(MenuBuilder menu) {
        mMenuBuilder = menu;
    }
    
    /**
     * Set the key listener for sub menu.
     * @param listener a key listener to set.
     */
    public void setOnKeyListener(View.OnKeyListener listener) {
        mSubMenuKeyListener = listener;
    }
    
    /**
     * Show a sub menu. 
     * @param parent the view to attach this sub menu.
     * @param subMenuBuilder the builder to build this sub menu to show.
     */
    public void show(View parent, SubMenuBuilder subMenuBuilder) {
        mSubMenuBuilder = subMenuBuilder;
        // The popup's content is this same menu view, so showing a sub menu replaces the adapter
        // of the menu's own list.
        mListView = (AbsListView) mMenuBuilder.getListView().findViewById(android.R.id.list);
        if (mListView == null) {
            throw new RuntimeException("sub menu view must have a listview with id android:id/list");
        }
        mAdapter = subMenuBuilder.getMenuAdapter(2);
        mWindow = new PopupWindow(mMenuBuilder.getListView());
        
        mListView.setAdapter(mAdapter);
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A dimension array from MenuBuilder overrides wrap-content, with index 0 as width and
        // index 1 as height.
        if (null != mMenuBuilder.getSubMenuDimension()) {
            mWindow.setWidth(mMenuBuilder.getSubMenuDimension()[0]);
            mWindow.setHeight(mMenuBuilder.getSubMenuDimension()[1]);
        }
        mWindow.setFocusable(true);
        
        mListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back or Menu closes the popup, but the key is still passed to the listener from
                // setOnKeyListener; with no listener it is reported as unhandled.
                if (KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_MENU == keyCode) {
                    dismiss();
                }
                return mSubMenuKeyListener != null ? 
                      mSubMenuKeyListener.onKey(v, keyCode, event)
                       : false;
            }
        });
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              if (mSubItemListener != null) {
                  mSubItemListener.onSubItemClick(parent, view, position, id);
              }
              // The clicked entry is looked up in the sub menu adapter by the same position, after
              // the user listener has already been told.
              mMenuBuilder.performItemAction((MenuItemImpl)mAdapter.getItem(position), 0);
              dismiss();
            }
        });
        
        int[] positon = new int[2];
        MenuItemImpl item = subMenuBuilder.getItem();
        View target = item.getItemView(0, null);
        target.getLocationOnScreen(positon);
        int height = mWindow.getHeight();
        // WRAP_CONTENT is negative, so when no fixed height was set the content is measured, at
        // most the root view's size, to find its real height.
        if (height < 0) {
            View content = mWindow.getContentView();
            View root = parent.getRootView();
            content.measure(
                    View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
            height = content.getMeasuredHeight();
        }
        // The popup's top sits height pixels above the item's top so its bottom meets the item;
        // for an item at y=600 and a content height of 200 the popup opens at y=400.
        mWindow.showAtLocation(parent, Gravity.NO_GRAVITY, positon[0],
                positon[1] - height);
    }
    
    public void dismiss() {
        if (mWindow != null) {
            // The callback hears about the close before the window goes away, and is skipped when
            // no builder or callback exists.
            MenuBuilder.Callback callback = mMenuBuilder == null ? null : mMenuBuilder.getCallback();
            if (callback != null) {
                callback.onCloseSubMenu(mSubMenuBuilder);
            }
            
            mWindow.dismiss();
        }
    }
}
