/*
 * Lets the user edit a daily on/off window for a camera. The CamTime argument supplies power_start
 * and power_end as digit strings such as "083000", which parseToTimeStr shows as "08:30". Each of
 * the two rows opens a dialog holding one shared TimePickerView, and confirming a time rewrites
 * that row and calls check. check turns both rows back into six-digit strings. It sets
 * RESULT_CANCELED when nothing differs from the argument, otherwise RESULT_OK with openTime and
 * closeTime extras.
 */
package cn.sollarix.iermulib.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sollarix.iermulib.R;
import cn.sollarix.iermulib.bean.CamTime;
import cn.sollarix.ui.BaseFragment;
import cn.sollarix.widget.wheel.TimePickerView;

import java.text.DecimalFormat;

public class CamPeriodFragment extends BaseFragment {

    /**
     * Pads picker values to two digits, so hour 7 and minute 5 become "07" and "05".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("00");

    LinearLayout setCustomClose;

    TextView setCloseText;

    LinearLayout setCustomStart;

    TextView setStartText;

    /**
     * Read from the "CamTime" argument. It is the baseline that check compares against and is
     * never modified here.
     */
    private CamTime camTime;

    /**
     * One picker instance is reused for both rows and for every dialog opening.
     */
    TimePickerView timePickerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camTime = (CamTime) getArguments().getSerializable("CamTime");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_custom_time, null);
        initView(view);
        parseToTimeStr();
        timePickerView = new TimePickerView(getActivity());
        timePickerView.setSolid(0, 0);
        return view;
    }

    private void initView(View v) {
        setStartText = (TextView) v.findViewById(R.id.set_start_text);
        setCustomStart = (LinearLayout) v.findViewById(R.id.set_custom_start);
        setCloseText = (TextView) v.findViewById(R.id.set_close_text);
        setCustomClose = (LinearLayout) v.findViewById(R.id.set_custom_close);

        setCustomStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker may still be attached to the previous dialog's view tree. Android
                // will not add a view that already has a parent, so it is detached before being
                // placed in the new dialog.
                if (timePickerView.getParent() != null) {
                    ((ViewGroup) timePickerView.getParent()).removeView(timePickerView);
                }
                String text = setStartText.getText().toString();
                // Preloads the picker with the row's current "HH:mm" text. If that text cannot be
                // split and parsed, the exception is ignored and the picker keeps the time it last
                // held.
                try {
                    timePickerView.setTime(Integer.valueOf(text.split(":")[0]),
                                           Integer.valueOf(text.split(":")[1]));
                } catch (Exception e) {
                }
                new AlertDialog.Builder(getActivity())
                               .setView(timePickerView)
                               .setNegativeButton("取消", null)
                               .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       // getTime gives hour then minute, which are written back as
                                       // "HH:mm" before check recomputes the result.
                                       int[] time = timePickerView.getTime();
                                       setStartText.setText(decimalFormat.format(time[0]) + ":"
                                                            + decimalFormat.format(time[1]));
                                       check();
                                   }
                               })
                               .show();
            }
        });

        setCustomClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same detach step as the start row, since both rows share the picker.
                if (timePickerView.getParent() != null) {
                    ((ViewGroup) timePickerView.getParent()).removeView(timePickerView);
                }
                String text = setCloseText.getText().toString();
                try {
                    timePickerView.setTime(Integer.valueOf(text.split(":")[0]),
                                           Integer.valueOf(text.split(":")[1]));
                } catch (Exception e) {
                }

                new AlertDialog.Builder(getActivity())
                               .setView(timePickerView)
                               .setNegativeButton("取消", null)
                               .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       int[] time = timePickerView.getTime();
                                       setCloseText.setText(decimalFormat.format(time[0]) + ":"
                                                            + decimalFormat.format(time[1]));
                                       check();
                                   }
                               })
                               .show();
            }
        });

    }

    /**
     * Takes the first four characters of each stored value as hours and minutes, so "183000"
     * becomes "18:30" and the seconds are dropped.
     */
    private void parseToTimeStr() {
        try {
            setStartText.setText(camTime.power_start.substring(0, 2) + ":"
                                 + camTime.power_start.substring(2, 4));
            setCloseText.setText(camTime.power_end.substring(0, 2) + ":"
                                 + camTime.power_end.substring(2, 4));
        } catch (Exception e) {
            e.printStackTrace();
            // A null or too-short value throws, and both rows fall back to the whole-day window
            // 00:00 to 23:59.
            setStartText.setText("00:00");
            setCloseText.setText("23:59");
        }
    }

    private void check() {
        // Removes the colon and appends "00" seconds, so "08:30" becomes "083000", the same format
        // as the stored values.
        String openTime = setStartText.getText().toString().replace(":", "") + "00";
        String closeTime = setCloseText.getText().toString().replace(":", "") + "00";
        // The result is recomputed after every confirm, so only the last call before the activity
        // finishes counts.
        if (openTime.equals(camTime.power_start) && closeTime.equals(camTime.power_end)) {
            getActivity().setResult(Activity.RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putExtra("openTime", openTime);
            intent.putExtra("closeTime", closeTime);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }

    }
}
