/*
 * Edits which weekdays a camera schedule repeats on. power_repeat from the CamTime argument is a
 * string of '1' and '0' flags, one per day row. initView marks each row's check view from those
 * flags and gives the row a click toggle. After each click, getRepeat rebuilds the string from the
 * marks. It sets RESULT_OK with a "repeat" extra when the string differs from the argument,
 * otherwise RESULT_CANCELED.
 */
package cn.sollarix.iermulib.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.sollarix.iermulib.R;
import cn.sollarix.iermulib.bean.CamTime;
import cn.sollarix.ui.BaseFragment;

public class CamRepeatFragment extends BaseFragment {

    private LinearLayout selectLayout;

    private CamTime camTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camTime = (CamTime) getArguments().getSerializable("CamTime");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_cycle, null);
        initView(view);
        return view;
    }

    private void initView(View v) {
        selectLayout = (LinearLayout) v.findViewById(R.id.select_layout);
        int count = selectLayout.getChildCount();
        // Day rows sit at odd child indexes and the day index is i / 2. With 14 children, i runs
        // from 0 to 12, which gives rows 1 to 13 and days 0 to 6.
        for (int i = 0; i < count - 1; i += 2) {
            ViewGroup child = (ViewGroup) selectLayout.getChildAt(i+1);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second child of a row is its check mark, and its visibility is the
                    // selection state.
                    if (((ViewGroup)v).getChildAt(1).getVisibility() == View.VISIBLE) {
                        ((ViewGroup)v).getChildAt(1).setVisibility(View.INVISIBLE);
                    } else {
                        ((ViewGroup)v).getChildAt(1).setVisibility(View.VISIBLE);
                    }
                    getRepeat();
                }
            });
            try {
                // A pattern shorter than the number of rows throws here, and that day is shown as
                // selected.
                if (camTime.power_repeat.charAt(i / 2) == '1') {
                    child.getChildAt(1).setVisibility(View.VISIBLE);
                } else {
                    child.getChildAt(1).setVisibility(View.INVISIBLE);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                child.getChildAt(1).setVisibility(View.VISIBLE);
            }
        }
    }

    private void getRepeat() {
        int count = selectLayout.getChildCount();
        String repeat = "";
        // Walks the rows in the same order as initView, so flag k comes from row 2k+1. Three
        // visible marks followed by four hidden ones give "1110000".
        for (int i = 0; i < count - 1; i += 2) {
            int visiblity = ((ViewGroup) selectLayout.getChildAt(i+1)).getChildAt(1).getVisibility();
            if (visiblity == View.VISIBLE) {
                repeat += "1";
            } else repeat += "0";
        }
        if (!repeat.equals(camTime.power_repeat)) {
            Intent intent = new Intent();
            intent.putExtra("repeat", repeat);
            getActivity().setResult(Activity.RESULT_OK, intent);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Toggles a row's check mark the same way the inline listeners do, but does not recompute the
     * result.
     */
    public class WeekClickListener implements View.OnClickListener {

        private int index;

        public WeekClickListener(int index) {
            this.index = index;
        }
        @Override
        public void onClick(View v) {
            if (((ViewGroup)v).getChildAt(1).getVisibility() == View.VISIBLE) {
                ((ViewGroup)v).getChildAt(1).setVisibility(View.INVISIBLE);
            } else {
                ((ViewGroup)v).getChildAt(1).setVisibility(View.VISIBLE);
            }
        }
    }
}
