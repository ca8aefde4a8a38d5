/*
 * Abstract fragment base that wraps a subclass's content in a pull-to-refresh frame with a
 * Material-style header, plus a tip view for an image and message. The layout is inflated once and
 * cached; subclasses fill mContainer in their own onCreateView, supply the view that decides
 * whether a pull may start through canScrollView, and load data in onRefresh. A pull or
 * autoRefresh sets refreshState to 0 and calls onRefresh, and the subclass ends it with
 * stopRefresh, which sets the state to 1.
 */
package cn.sollarix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sollarix.ui.BaseFragment;
import cn.sollarix.widget.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

public abstract class PtrFragment extends BaseFragment
{
  private PtrFrameLayout mPtrFrameLayout;
  private View view;
  protected FrameLayout mContainer;
  /**
   * -1 before any refresh, 0 once a refresh begins, 1 after stopRefresh; clear reads it.
   */
  private int refreshState = -1;
  private ViewGroup mTipView;
  private TextView mTipText;
  private ImageView mTipImage;

  @Nullable
  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    // The cached view is returned again when the fragment's view is recreated, so inflation,
    // header setup and the subclass's onCreateView run only the first time.
    if (this.view == null)
    {
      this.view = inflater.inflate(R.layout.fragment_ptr, container, false);
      this.mPtrFrameLayout = ((PtrFrameLayout) this.view.findViewById(R.id.material_style_ptr_frame));
      this.mContainer = ((FrameLayout) this.view.findViewById(R.id.container));
      this.mTipView = ((ViewGroup) view.findViewById(R.id.tip_view));
      this.mTipImage = ((ImageView) view.findViewById(R.id.tip_image));
      this.mTipText = ((TextView) view.findViewById(R.id.tip_text));

      this.initPtr();
      this.onCreateView(inflater, this.mContainer);
    }
    // Runs on every call: if stopRefresh was called but the frame still reports refreshing, the
    // header is closed.
    this.clear();
    return this.view;
  }

  protected abstract void onCreateView(LayoutInflater inflater, ViewGroup container);

  public void clear()
  {
    Log.i("PTR:" + this.getClass().getSimpleName(), "state:" + this.refreshState);
    if (this.refreshState == 1 && this.mPtrFrameLayout.isRefreshing())
    {
      this.mPtrFrameLayout.refreshComplete();
    }
  }

  @Override public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  private void startRefresh()
  {
    this.refreshState = 0;
  }

  public void stopRefresh()
  {
    this.refreshState = 1;
    this.mPtrFrameLayout.refreshComplete();
  }

  private void initPtr()
  {
    MaterialHeader header = new MaterialHeader(this.getContext());
    int[] colors = this.getResources().getIntArray(R.array.ptr_colors);
    header.setColorSchemeColors(colors);
    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
    header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
    // 12 dp converted to pixels for the current screen, e.g. 24 px at density 2.0, used as top and
    // bottom padding.
    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0F, this.getResources().getDisplayMetrics());
    header.setPadding(0, padding, 0, padding);
    header.setPtrFrameLayout(this.mPtrFrameLayout);
    // The refresh indicator shows for at least 500 ms, and the header takes 500 ms to close.
    this.mPtrFrameLayout.setLoadingMinTime(500);
    this.mPtrFrameLayout.setDurationToCloseHeader(500);
    this.mPtrFrameLayout.setHeaderView(header);
    this.mPtrFrameLayout.addPtrUIHandler(header);
    this.mPtrFrameLayout.setPtrHandler(new PtrHandler()
    {
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
      {
        // With no view from canScrollView every pull may start a refresh; otherwise only when the
        // library finds that view can be pulled down.
        return canScrollView() == null ? true : PtrDefaultHandler.checkContentCanBePulledDown(frame, canScrollView(), header);
      }

      public void onRefreshBegin(PtrFrameLayout frame)
      {
        // State is set before onRefresh, so a stopRefresh called from inside onRefresh still
        // leaves it at 1.
        PtrFragment.this.startRefresh();
        PtrFragment.this.onRefresh();
      }
    });
  }

  protected abstract View canScrollView();

  protected abstract void onRefresh();

  public void autoRefresh()
  {
    // Posted on the frame with a 100 ms delay rather than started at once.
    this.mPtrFrameLayout.postDelayed(new Runnable()
    {
      public void run()
      {
        PtrFragment.this.mPtrFrameLayout.autoRefresh(false);
      }
    }, 100L);
  }

  /**
   * Unlike the int overload, this leaves mContainer's visibility as it is.
   */
  protected void showTipView(int resId, String tip)
  {
    this.mTipImage.setImageResource(resId);
    this.mTipText.setText(tip);
    mTipView.setVisibility(View.VISIBLE);
  }

  protected void showTipView(int resId, int text)
  {
    // INVISIBLE keeps the container's space in the layout while it is hidden.
    this.mContainer.setVisibility(View.INVISIBLE);
    this.mTipImage.setImageResource(resId);
    this.mTipText.setText(text);
    mTipView.setVisibility(View.VISIBLE);
  }

  protected void hideTipView()
  {
    mContainer.setVisibility(View.VISIBLE);
    // GONE also removes the tip view's space from the layout.
    mTipView.setVisibility(View.GONE);
  }
}
