/*
 * Shows the control entry screen, where two of the tiles open separately installed apps by
 * explicit component once the user is logged in and otherwise route to login. When such a launch
 * throws, downloadApk queues that app's installer with the system DownloadManager, or installs or
 * waits on a copy already on disk. Progress reaches the tile's round bar through
 * DownloadChangeObserver, updateViews and MyHandler. CompleteReceiver installs the file once the
 * matching download succeeds. Only one download is tracked at a time: downloadId, downloadAppId,
 * path and downloadManagerPro are set by downloadApk and read by the progress and completion
 * paths.
 */
package com.melrero.sollarix.fragment;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sollarix.http.util.ToastUtil;
import cn.sollarix.ui.BaseFragment;
import cn.sollarix.widget.NavigationBar;

import com.melrero.sollarix.HomeApplication;
import com.melrero.sollarix.R;
import com.melrero.sollarix.activity.LoginActivity;
import com.melrero.sollarix.activity.SettingActivity;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.util.DownloadManagerPro;
import com.melrero.sollarix.util.SettingUtil;
import com.melrero.sollarix.view.ModuleTipView;
import com.melrero.sollarix.view.RoundProgressBar;

import java.io.File;

@SuppressLint("NewApi") public class ControllEnterFragment extends BaseFragment
{
    private final static String TAG = "ControllEnterFragment";

    private LinearLayout iv_vihome;
    private LinearLayout iv_sollarix;
    private LinearLayout iv_allone;
    private NavigationBar mNav;
    private ModuleTipView mControlTip;
    private LinearLayout mIntelligentDeviceLl;

    private RoundProgressBar roundProgressBar;
    private RoundProgressBar alloneProgressBar;
    private TextView showdownload, allonedownload;
    /**
     * Used as an index into apkName, appNames and the size thresholds in downloadApk, and compared
     * with downloadAppId to pick which tile shows progress.
     */
    public static final int VIHOME_ID = 0;// viHOme
    private static final int VIALLONE_ID = 1;// WIWO
    DownloadManager manager;
    /**
     * Id of the most recently queued download; the observer and the completion receiver only
     * follow this one, so starting a second download stops tracking the first.
     */
    private long downloadId;
    private DownloadManagerPro downloadManagerPro;
    private DownloadChangeObserver downloadObserver;
    private MyHandler mhandler;
    private CompleteReceiver mCompleteReceiver;
    private String path;
    private String[] apkName = { "SollaRix_Vi.apk", "SollaRix_wiwo.apk" };// 安装包文件名
    private String[] appNames = { "SollaRix", "Allone" };
    /**
     * Which app (VIHOME_ID or VIALLONE_ID) the current download belongs to, so MyHandler updates
     * the right progress bar.
     */
    private int downloadAppId;
    private View view;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_control, null);
        // The handler must exist before initView runs, because DownloadChangeObserver passes
        // mhandler to its superclass constructor.
        mhandler = new MyHandler();
        initView(view);
        initListener(view);
        addLastDevice();
        return view;
    }

    private void initView(View view)
    {
        // The null checks let initView be called again from CompleteReceiver without creating a
        // second observer or registering the receiver twice.
        if (downloadObserver == null)
        {
            downloadObserver = new DownloadChangeObserver();
        }
        if (mCompleteReceiver == null)
        {
            mCompleteReceiver = new CompleteReceiver();
            getActivity().registerReceiver(mCompleteReceiver, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        iv_vihome = (LinearLayout) view.findViewById(R.id.iv_vihome);
        iv_sollarix = (LinearLayout) view.findViewById(R.id.iv_sollarix);
        iv_allone = (LinearLayout) view.findViewById(R.id.iv_allone);
        mNav = (NavigationBar) view.findViewById(R.id.nav_bar);
        mControlTip = (ModuleTipView) view.findViewById(R.id.control_tip);
        showdownload = (TextView) view.findViewById(R.id.showdownload);
        allonedownload = (TextView) view.findViewById(R.id.allone_showdownload);
        mIntelligentDeviceLl = (LinearLayout) view.findViewById(R.id.intelligent_device_ll);
        roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
        alloneProgressBar = (RoundProgressBar) view.findViewById(R.id.allone_roundProgressBar);

        mControlTip.setModule(ModuleTipView.Module.CONTROL);
        // When the stored control-tip flag is true (false is the default passed in), the tip and
        // the nav bar's right button that reopens it are hidden.
        if (SettingUtil.getShowTipControl(getActivity(), false))
        {
            mControlTip.setVisibility(View.GONE);
            mNav.showRightImgButton(false);
        }
    }

    private View.OnClickListener listener = new View.OnClickListener()
    {
        @Override public void onClick(View v)
        {
            // In each logged-in branch, the explicit-component startActivity throws when the
            // target app is absent, and the catch turns that into downloading its installer.
            switch (v.getId())
            {
                case R.id.iv_vihome://viHOme入口
                    if (Account.hasLogin(getActivity()))
                    {
                        try
                        {
                            ComponentName cn = new ComponentName(
                                    "com.orvibop2p.activity",
                                    "com.orvibop2p.activity.LoginActivity");
                            Intent intent = new Intent();
                            intent.setComponent(cn);
                            startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            // 未安装时下载安装包
                            downloadApk(VIHOME_ID);
                        }
                    }
                    else
                    {
                        LoginActivity.startActivity(ControllEnterFragment.this);
                    }
                    break;

                // This tile only prompts for login; a logged-in click does nothing here.
                case R.id.iv_sollarix:
                    if (!Account.hasLogin(getActivity()))
                    {
                        LoginActivity.startActivity(ControllEnterFragment.this);
                    }
                    break;

                case R.id.iv_allone://WIWO智能入口
                    if (Account.hasLogin(getActivity()))
                    {
                        try
                        {
                            ComponentName cn = new ComponentName(
                                    "com.orvibo.irhost",
                                    "com.orvibo.irhost.LoadActivity");
                            Intent intent = new Intent();
                            intent.setComponent(cn);
                            startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            // 未安装时下载安装包
                            downloadApk(VIALLONE_ID);
                        }
                    }
                    else
                    {
                        LoginActivity.startActivity(ControllEnterFragment.this);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void initListener(View view)
    {
        iv_vihome.setOnClickListener(listener);
        iv_sollarix.setOnClickListener(listener);
        iv_allone.setOnClickListener(listener);
        mNav.setLeftImgListener(new View.OnClickListener()
        {

            @Override public void onClick(View v)
            {
                if (Account.hasLogin(getActivity()))
                {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    // Started from the host activity with request code 153, so the result is
                    // delivered to the activity's onActivityResult rather than this fragment's.
                    getActivity().startActivityForResult(intent, 153);
                }
                else
                {
                    LoginActivity.startActivity(ControllEnterFragment.this);
                }

            }
        });

        mNav.setRightImgListener(new View.OnClickListener()
        {

            @Override public void onClick(View v)
            {
                ModuleTipView.show(getActivity(), ModuleTipView.Module.CONTROL);

            }
        });

        mControlTip.addUpMissClickEvent(mNav, view.findViewById(R.id.content));
    }

    /**
     * Description: 添加最后一个设备
     */
    private void addLastDevice()
    {
        // Appends a one-pixel light grey divider and then the last-device layout after the
        // existing children of the device container, and gives the sollarix tile the top-corner
        // background.
        iv_sollarix.setBackgroundResource(R.drawable.corner_blue_top_selector);
        View lastDeviceView = LayoutInflater.from(getActivity()).inflate(R.layout.last_device,
                null);
        View divider = new View(getActivity());
        divider.setLayoutParams(  new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(0xfff0f0f0);
        mIntelligentDeviceLl.addView(divider);
        mIntelligentDeviceLl.addView(lastDeviceView);
    }

    /**
     * get请求下载
     */
    @SuppressLint("NewApi") private void downloadApk(int id)
    {
        try
        {
            downloadAppId = id;
            path = "/Download/SollaRix/";
            // Sizes are indexed by app id; an existing file shorter than its threshold is taken as
            // a download still in progress. For example, id 0 with a 10,000,000-byte file is under
            // 22,755,000, so only the "downloading" toast is shown.
            double[] length = { 22755000, 6151 };// 完整安装包大小（字节），小于此值视为下载中
            // The same file the download is written to, so a finished copy is installed directly
            // instead of being fetched again.
            File f = new File(Environment.getExternalStorageDirectory() + path, apkName[id]);
            if (f.exists())
            {
                if (f.length() < length[id])
                {
                    ToastUtil.toast(getActivity(), "正在下载中，请稍后...");
                }
                else
                {
                    ToastUtil.toast(getActivity(), "已下载,正在为您安装");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(FileProvider.getUriForFile(getActivity(),
                            getActivity().getPackageName() + ".fileprovider", f),
                            "application/vnd.android.package-archive");
                    // The installer receives a content URI from the FileProvider with authority
                    // "<package>.fileprovider", and needs this read grant to open it.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
            }
            else
            {
                ToastUtil.toast(getActivity(), "您尚未安装,正在为您下载");
                manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManagerPro = new DownloadManagerPro(manager);
                // Host and port come from the "sollarix.ipport" system property when set,
                // otherwise HomeApplication.ipPort, and the app's apk file name is appended as the
                // path.
                String url = "http://" + System.getProperty("sollarix.ipport", HomeApplication.ipPort) + "/" + apkName[id];
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // The download may run over mobile data or Wi-Fi, but not while roaming.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                        | DownloadManager.Request.NETWORK_WIFI);
                request.setAllowedOverRoaming(false);
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                request.setMimeType(mimeString);
                File folder = new File(path);
                if (!folder.exists() || !folder.isDirectory())
                {
                    folder.mkdirs();
                }
                // the same file as path + apkName: only standard directories are accepted (API 29+)
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "SollaRix/" + apkName[id]);
                request.setDescription("正在为您下载" + appNames[id] + "智能系统安装包");
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setTitle("SollaRix");
                downloadId = manager.enqueue(request);
                Log.d(TAG, "downloadId = " + downloadId);
                // Pushes an initial status to the progress bar right after enqueueing, before any
                // change notification arrives.
                updateViews();
            }
        }
        catch (Exception e)
        {
            // Any exception in checking, installing or enqueueing ends here with a log entry and a
            // failure toast, so the click handler never sees it.
            Log.e(TAG, "downloadApk failed", e);
            ToastUtil.toast(getActivity(), "下载失败，请稍后重试");
        }
    }

    public void updateViews()
    {
        Log.d(TAG, "updateViewss");
        // Stays null until the first download is queued, so change notifications before then are
        // ignored.
        if (downloadManagerPro == null)
        {
            return;
        }
        int[] bytesAndStatus = downloadManagerPro.getBytesAndStatus(downloadId);
        Log.d(TAG, "bytesAndStatus[0] =" + bytesAndStatus[0] + " ,bytesAndStatus[1]="
                + bytesAndStatus[1] + " ,bytesAndStatus[2]=s" + bytesAndStatus[2]);
        // Packs the three values into one message: element 0 as arg1, element 1 as arg2 and
        // element 2 boxed as obj; MyHandler reads them as bytes so far, total bytes and
        // DownloadManager status.
        mhandler.sendMessage(mhandler.obtainMessage(0, bytesAndStatus[0], bytesAndStatus[1],
                bytesAndStatus[2]));

    }

    public class MyHandler extends Handler
    {

        @Override public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    // Status arrives boxed in obj, while the byte counts arrive in arg1 and arg2.
                    int status = (Integer) msg.obj;
                    if (downloadAppId == VIHOME_ID)
                    {
                        if (isDownloading(status))
                        {
                            roundProgressBar.setVisibility(View.VISIBLE);
                            // The total can be zero or negative before the server reports a size;
                            // the bar is then shown without a percentage, which also keeps
                            // getProgress from dividing by zero.
                            if (msg.arg2 > 0)
                            {
                                roundProgressBar.setMax(100);
                                int progress = getProgress(msg.arg1, msg.arg2);
                                roundProgressBar.setProgress(progress);
                                showdownload.setText("正在载入..." + progress + "%");
                            }
                        }
                        else
                        {
                            // Any status that is not pending, running or paused, such as success
                            // or failure, hides the bar, restores the "click to enter" label and
                            // clears max and progress.
                            roundProgressBar.setVisibility(View.GONE);
                            showdownload.setText("点击进入");
                            roundProgressBar.setMax(0);
                            roundProgressBar.setProgress(0);
                        }
                    }
                    else
                    {
                        if (isDownloading(status))
                        {
                            alloneProgressBar.setVisibility(View.VISIBLE);
                            if (msg.arg2 > 0)
                            {
                                alloneProgressBar.setMax(100);
                                int progress = getProgress(msg.arg1, msg.arg2);
                                alloneProgressBar.setProgress(progress);
                                allonedownload.setText("正在载入..." + progress + "%");
                            }
                        }
                        else
                        {
                            alloneProgressBar.setVisibility(View.GONE);
                            allonedownload.setText("点击进入");
                            alloneProgressBar.setMax(0);
                            alloneProgressBar.setProgress(0);
                        }
                    }
                    break;
            }
        }
    }

    @Override public void onResume()
    {
        super.onResume();
        // Watches the downloads content URI and its descendants only while the fragment is
        // resumed, so progress updates stop in the background.
        getActivity().getContentResolver().registerContentObserver(
                DownloadManagerPro.CONTENT_URI, true, downloadObserver);
    }

    @Override public void onPause()
    {
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(downloadObserver);
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the single registration in initView; the receiver stays active across pause
        // and resume until the fragment is destroyed.
        getActivity().unregisterReceiver(mCompleteReceiver);
    }

    /**
     * 下载监听
     */
    class DownloadChangeObserver extends ContentObserver
    {

        /**
         * Callbacks are posted on mhandler's thread, so updateViews and the view changes it
         * triggers run there.
         */
        public DownloadChangeObserver()
        {
            super(mhandler);
        }

        /**
         * 当所监听的Uri发生改变时，就会回到此方法。
         */
        @Override public void onChange(boolean selfChange)
        {
            Log.d(TAG, "DownloadChangeObserver-----onChange()");
            // Each change in any download under the watched URI triggers a fresh status query for
            // downloadId only.
            updateViews();
        }

    }

    class CompleteReceiver extends BroadcastReceiver
    {
        /**
         * 下载完成后刷新界面并安装
         */
        @Override public void onReceive(Context context, Intent intent)
        {
            // The broadcast fires for every finished download on the device, so the id is compared
            // with the one this fragment queued; -1 is used when the extra is missing.
            long completeId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (completeId == downloadId)
            {
                // Finds the views again and reapplies the tip setting; the receiver is not
                // registered twice because mCompleteReceiver is already set.
                initView(view);
                updateViews();
                // Installation runs only on a successful status; a failed download only refreshes
                // the bar, which hides it.
                if (downloadManagerPro.getStatusById(downloadId) == DownloadManager.STATUS_SUCCESSFUL)
                {
                    // Rebuilds the same directory used in downloadApk, with install appending the
                    // apk name for downloadAppId.
                    String filepath = Environment.getExternalStorageDirectory() + path;
                    install(context, filepath, downloadAppId);
                }

            }
        }
    }

    private boolean install(Context context, String filepath, int type)
    {
        boolean flag = false;
        Intent i = new Intent(Intent.ACTION_VIEW);
        File f = new File(filepath, apkName[type]);
        // Returns false and starts nothing when the file is missing, empty or not a regular file.
        if (f != null && f.length() > 0 && f.exists() && f.isFile())
        {
            i.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f),
                    "application/vnd.android.package-archive");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(i);
            flag = true;
        }
        return flag;
    }

    /**
     * Percentage computed in long arithmetic so large byte counts do not overflow before dividing.
     * For example, 11,377,500 of 22,755,000 bytes gives 1,137,750,000 / 22,755,000 = 50.
     */
    public int getProgress(int pro, int max)
    {
        int progress;
        progress = (int) ((long) pro * 100 / max);
        // A negative result, from a negative count or total, is shown as 100.
        if (progress < 0)
        {
            progress = 100;
        }
        return progress;
    }

    /**
     * Pending, running and paused all count as an active download that keeps the progress bar
     * visible.
     */
    public static boolean isDownloading(int downloadManagerStatus)
    {
        return downloadManagerStatus == DownloadManager.STATUS_RUNNING
                || downloadManagerStatus == DownloadManager.STATUS_PAUSED
                || downloadManagerStatus == DownloadManager.STATUS_PENDING;
    }
}
