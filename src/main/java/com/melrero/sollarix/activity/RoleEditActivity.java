/*
 * Lets the user create a new role or edit an existing one on a two-page ViewPager, with an
 * optional cropped portrait, and sends it to the server. onCreate builds the views, then initData
 * reads the mode from the launching Intent and, when editing, fills the form from the passed User.
 * Page 0 picks gender into sex, page 1 takes height, weight and age. A portrait goes from the pick
 * menu to the camera or gallery, through the crop activity, to savePhoto, which records
 * protrait_path. Save runs checkInput, copies the fields into user, resolves the portrait to a
 * file and sends the add or edit request by mode.
 */
package com.melrero.sollarix.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sollarix.http.util.ToastUtil;
import cn.sollarix.ui.BaseActivity;
import cn.sollarix.widget.NavigationBar;
import cn.sollarix.widget.pickimage.util.ImageUtil;
import cn.sollarix.widget.roundimage.RoundedImageView;

import com.melrero.sollarix.R;
import com.melrero.sollarix.adapter.ViewPagerAdapter;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.bean.User;
import com.melrero.sollarix.http.JsonResponseHandler;
import com.melrero.sollarix.http.dao.HttpDaoImpl;
import com.melrero.sollarix.util.MenuUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 角色编辑 新添加
 */
public class RoleEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra holding MODE_ADD or MODE_EDIT; initData reads a missing extra as MODE_ADD.
     */
    public static String KEY_ACTION = "action";// 0添加1编辑
    /**
     * Intent extra holding the Serializable User to edit; it is read only when the mode is not
     * MODE_ADD.
     */
    public static String KEY_USER = "user";// 编辑角色

    public static int MODE_ADD = 0;
    public static int MODE_EDIT = 1;

    private LinearLayout layout_role_img;// 伸缩
    private LinearLayout layout_men;// 全屏布局
    private EditText nickname, role_height, role_weight, role_age, role_nicheng;
    private Button btn_save, btn_delete, btn_man, btn_women, btn_next;
    private ViewPager viewpager;
    private LinearLayout Liner_man, Liner_women;
    private TextView btn_man_title, btn_women_title;
    private ImageView image_man, image_women;
    public RoundedImageView img_user;
    /**
     * Set by savePhoto from the crop result and null until a portrait is picked here, in which
     * case no file is uploaded; the save step parses it as a Uri.
     */
    private String protrait_path;

    private User user;
    /**
     * Fixed in initData; it picks which request the save button sends.
     */
    private int mode;// 操作模式
    private NavigationBar mNav;

    // 图片上传
    /* 请求识别码 */
    private static final int CODE_CAMERA_REQUEST = 1101;// 相机
    private static final int CODE_GALLERY_REQUEST = 1102;// 相册
    private static final int CODE_RESULT_REQUEST = 1103;// 图片
    /**
     * Menu item positions 0 and 1 are the two cases handled in menuListener.
     */
    private static final String[] CLICK_MENU = {"拍照", "相册"};
    /**
     * Built by showPickDialog on the first portrait tap and reused afterwards.
     */
    private MenuUtil mMenuUtil;
    /**
     * Gender code sent with the role: "1" for male, "0" for female, changed only by the gender
     * branches of onClick.
     */
    private String sex;

    // 图片加载
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_edit);

        // Defaults to male so a role saved without touching the gender picker still carries a
        // value; the picker highlight is not set here.
        sex = "1";// 默认性别男
        ImageUtil.initImageLoader(this, imageLoader);
        options = ImageUtil.initImageOptions(R.drawable.icon_role_add_avater, R.drawable.icon_role_add_avater, 100);

        initView();

        // 手动隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(role_nicheng.getWindowToken(), 0);

        // Comes last because it writes into views that initView and initViewPager have looked up.
        initData();
    }

    /**
     * 初始化
     */
    private void initView() {

        mNav = (NavigationBar) findViewById(R.id.nav_bar);
        role_nicheng = (EditText) findViewById(R.id.role_nicheng);

        layout_role_img = (LinearLayout) findViewById(R.id.layout_role_img);
        layout_men = (LinearLayout) findViewById(R.id.layout_men);
        img_user = (RoundedImageView) findViewById(R.id.img_user);


        viewpager = (ViewPager) findViewById(R.id.role_info);
        // Must run before initListener, which registers clicks on buttons that exist only inside
        // the pager pages.
        initViewPager();

        initListener();

    }

    private void initViewPager() {


        List<View> views = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        // Page 0 holds the gender choice and the next button; it is inflated with no parent and
        // handed to the pager through ViewPagerAdapter.
        View view1 = inflater.inflate(R.layout.role_chose_new, null);

        views.add(view1);

        // Page 1 holds height, weight, age and the save button; the nickname field sits in the
        // activity layout instead.
        View view2 = inflater.inflate(R.layout.role_info_new, null);

        views.add(view2);
        viewpager.setAdapter(new ViewPagerAdapter(views));
        viewpager.setCurrentItem(0);

//view 1
        Liner_man = (LinearLayout) view1.findViewById(R.id.role_man);
        Liner_women = (LinearLayout) view1.findViewById(R.id.role_women);
        image_man = (ImageView) view1.findViewById(R.id.btn_man);
        image_women = (ImageView) view1.findViewById(R.id.btn_women);
        btn_next = (Button) view1.findViewById(R.id.btn_next);
        btn_man_title = (TextView) view1.findViewById(R.id.btn_man_title);
        btn_women_title = (TextView) view1.findViewById(R.id.btn_women_title);

//view 2
        role_height = (EditText) view2.findViewById(R.id.role_height);
        role_weight = (EditText) view2.findViewById(R.id.role_weight);
        role_age = (EditText) view2.findViewById(R.id.role_age);
        // Height and age get a numeric keypad because checkInput parses them as integers; weight
        // uses the phone class and is parsed as a float.
        role_height.setInputType(InputType.TYPE_CLASS_NUMBER);
        role_age.setInputType(InputType.TYPE_CLASS_NUMBER);
        role_weight.setInputType(InputType.TYPE_CLASS_PHONE);

        btn_save = (Button) view2.findViewById(R.id.btn_save);


    }

    private void initListener() {

        // Every registered view routes to onClick, which dispatches on the view id.
        img_user.setOnClickListener(this);// 图片
        layout_men.setOnClickListener(this);
        Liner_man.setOnClickListener(this);
        Liner_women.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        role_age.setOnClickListener(this);


    }

    /**
     * 如果是添加，则是空的User 如果是编辑，取出User
     */
    private void initData() {
        mode = getIntent().getIntExtra(KEY_ACTION, MODE_ADD);
        if (mode == MODE_ADD) {
            mNav.setTitle("添加新角色");
            user = new User();
        } else {
            // In edit mode the form starts from the passed User, and since save overwrites only
            // name, height, weight, gender and age, any other data it carries, such as its
            // portrait, is sent back unchanged.
            user = (User) getIntent().getSerializableExtra(KEY_USER);
            mNav.setTitle("编辑角色");
            // 设置初始数据
            role_height.setText(user.getHeight());
            role_age.setText(user.getAge());

            role_nicheng.setText(user.getName());

            role_weight.setText(user.getWeight());
            // Calls onClick with the image view, whose id is R.id.btn_man or R.id.btn_women, so
            // the same branch as a tap sets both the highlight and sex; any gender other than "1"
            // shows as female.
            if (user.getGender().equals("1")) {
                onClick(image_man);
            } else {
                onClick(image_women);
            }

//            获取头像
            imageLoader.displayImage(ImageUtil.getImageThumbUrl(this, Account.getInstance(this).TOKEN, user.getPortrait()), img_user
                    , options);


        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:// 保存
                // checkInput trims the fields in place and shows its own toast on failure, so
                // nothing else happens here when it returns false.
                boolean isOK = checkInput();
                if (isOK) {
                    user.setName(role_nicheng.getText().toString().trim());
                    user.setHeight(role_height.getText().toString().trim());
                    user.setWeight(role_weight.getText().toString().trim());
                    user.setGender(sex);
                    user.setAge(role_age.getText().toString().trim());
                    // Stays empty when no portrait was picked; the request is still sent, with an
                    // empty list.
                    List<File> files = new ArrayList<File>();
                    if (protrait_path != null) {


                        // Turns the saved image Uri into a file path through the MediaStore DATA
                        // column. res keeps its initial null if there is no cursor or no row.
                        Uri u = Uri.parse(protrait_path);

                        String res = null;

                        String[] proj = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(u, proj, null, null, null);

                        // moveToFirst is false for an empty result, which leaves res null.
                        if (cursor != null && cursor.moveToFirst()) {

                            int column_index = cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                            res = cursor.getString(column_index);
                        }
                        if (cursor != null)
                            cursor.close();


                        // The file is attached only when the path resolved and the file exists on
                        // disk; otherwise the role is sent without an image.
                        if (res != null && new File(res).exists())
                            files.add(new File(res));
                    }
                    // The two branches differ only in the request and the success text; on success
                    // the activity returns RESULT_OK to its caller and closes, on failure it shows
                    // the server error and stays open for another try.
                    if (mode == MODE_ADD) {// 添加用户角色
                        HttpDaoImpl.addFamilyMeasurer(Account.getInstance(this).TOKEN, user, files,
                                new JsonResponseHandler(getBaseContext()) {
                                    @Override
                                    public void onSuccess(Object result) {
                                        ToastUtil.toast(RoleEditActivity.this.getBaseContext(), Gravity.CENTER, "新建用户角色成功！");
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        ToastUtil.toast(RoleEditActivity.this.getBaseContext(), error);
                                    }
                                });
                    } else {// 编辑用户角色
                        HttpDaoImpl.editFamilyMeasurer(Account.getInstance(this).TOKEN, user, files,
                                new JsonResponseHandler(getBaseContext()) {
                                    @Override
                                    public void onSuccess(Object result) {
                                        ToastUtil.toast(RoleEditActivity.this.getBaseContext(), Gravity.CENTER, "编辑用户角色成功！");
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        ToastUtil.toast(RoleEditActivity.this.getBaseContext(), error);
                                    }
                                });
                    }
                }
                break;
            case R.id.img_user:// 图片
                // The menu is built on first use, so mMenuUtil is non-null by the time show is
                // reached.
                if (mMenuUtil == null) {
                    showPickDialog();
                }
                mMenuUtil.show(mNav);
                break;

            // Tapping the full-screen layer hides it together with the image area.
            case R.id.layout_men:// 全屏

                layout_men.setVisibility(View.GONE);
                layout_role_img.setVisibility(View.GONE);
                break;
            // These ids belong to the pick menu's content view wired in showPickDialog; tapping
            // its container or the cancel entry closes the menu.
            case R.id.menu_container:
            case R.id.menu_cancel:// cancel

                mMenuUtil.dismiss();
                break;
            // The container and its image share one branch: the chosen side gets the selected
            // drawable and blue title, the other side is reset to grey, and sex is updated.
            case R.id.role_man:// 男

            case R.id.btn_man:
                image_man.setBackgroundResource(R.drawable.icon_role_man_c);
                btn_man_title.setTextColor(getResources().getColor(R.color.tab_blue));
                image_women.setBackgroundResource(R.drawable.icon_role_woman);
                btn_women_title.setTextColor(getResources().getColor(R.color.grey_role));
                sex = "1";

                break;

            case R.id.role_women:// 女

            case R.id.btn_women:

                image_women.setBackgroundResource(R.drawable.icon_role_woman_c);
                btn_women_title.setTextColor(getResources().getColor(R.color.tab_blue));
                image_man.setBackgroundResource(R.drawable.icon_role_man);
                btn_man_title.setTextColor(getResources().getColor(R.color.grey_role));
                sex = "0";


                break;
            // Moves from the gender page to the details page without checking the gender, since
            // sex already defaults to male.
            case R.id.btn_next:// 完善信息
                viewpager.setCurrentItem(1);// 跳到完善信息
                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is one step of the portrait chain: a camera or gallery result goes to
        // the crop activity, and the crop result goes to savePhoto.
        switch (requestCode) {
            case CODE_CAMERA_REQUEST: // 拍照获取图片
                if (resultCode != RESULT_OK)
                    break;
                // Rebuilds the same file the camera intent in menuListener was told to write, so
                // name, directory and provider authority must stay identical in both places; the
                // camera's result Intent is not read.
                File temp = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
                startPhotoZoom(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", temp));
                break;
            case CODE_GALLERY_REQUEST: // 相册获取图片
                // Null data is ignored, leaving the current portrait unchanged.
                if (data != null)
                    startPhotoZoom(data.getData());
                break;
            case CODE_RESULT_REQUEST: // 裁剪完成后保存
                if (data != null)
                    savePhoto(data);
                break;
        }
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri the uri
     */
    public void startPhotoZoom(Uri uri) {
        // Uses the crop action with return-data so the cropped bitmap comes back in the result
        // extras under "data", which savePhoto reads; the read grant lets the crop app open a
        // FileProvider Uri from the camera step.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

    /**
     * 保存裁剪之后的图片数据
     */

    public void savePhoto(Intent data) {
        // When the result has no extras, the previous portrait and path are left as they were.
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            Bitmap photo = bundle.getParcelable("data");
            img_user.setImageBitmap(photo);
            // The displayed bitmap and the stored path are set together; the save step later
            // resolves this path through the MediaStore DATA column.
            protrait_path = ImageUtil.saveImageToGallery(this, photo);


        }


    }

    public void showPickDialog() {
        // The container and cancel clicks go to onClick and list taps go to menuListener.
        View contentView = android.view.View.inflate(getApplicationContext(), R.layout.video_menu_more, null);
        contentView.findViewById(R.id.menu_container).setOnClickListener(this);
        contentView.findViewById(R.id.menu_cancel).setOnClickListener(this);
        ListView listView = (ListView) contentView.findViewById(R.id.menu_list);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_menu_more,
                R.id.menu_title, CLICK_MENU));
        listView.setOnItemClickListener(menuListener);
        mMenuUtil = new MenuUtil(contentView);
    }

    private AdapterView.OnItemClickListener menuListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:// 拍照
                    Date date = new Date();
                    // The menu is dismissed before either picker launches so it is not left
                    // showing on return.
                    mMenuUtil.dismiss();
                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes straight to photo.jpg in external storage through a
                    // FileProvider Uri; the write grant lets the camera app open it, and
                    // onActivityResult reads the same file back.
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(RoleEditActivity.this, getPackageName() + ".fileprovider",
                                    new File(Environment.getExternalStorageDirectory(), "photo.jpg")));
                    intentFromCapture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
                    break;
                case 1:// 本地相册
                    mMenuUtil.dismiss();
                    Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                    // 设置那种类型是需要取出的
                    intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
                    break;
            }
        }
    };


    // 判断输入
    private boolean checkInput() {
        // Stays false unless every check passes; the first bad field shows one toast and the
        // checks stop there.
        boolean flag = false;
        // 去除输入内容的首尾空格
        role_nicheng.setText(role_nicheng.getText().toString().trim());
        role_age.setText(role_age.getText().toString().trim());
        role_height.setText(role_height.getText().toString().trim());
        role_weight.setText(role_weight.getText().toString().trim());
        if ("".equals(role_nicheng.getText().toString())) {
            ToastUtil.toast(this, Gravity.CENTER, "昵称不能为空哦");
        } else if (role_nicheng.getText().toString().length() > 10) {
            ToastUtil.toast(this, Gravity.CENTER, "昵称长度不能大于10哦");
        } else if ("".equals(role_age.getText().toString())) {
            ToastUtil.toast(this, Gravity.CENTER, "年龄不能为空哦");
        } else {
            try {
                // Integer.valueOf throws on decimals or non-digits, caught below: "0" and "121"
                // get the range toast, "30" passes, "30.5" gets the integer toast.
                if (Integer.valueOf(role_age.getText().toString()) < 1 || Integer.valueOf(role_age.getText().toString()) > 120) {
                    ToastUtil.toast(this, Gravity.CENTER, "年龄需在1-120之间哦");
                    return flag;
                }
            } catch (Exception ex) {
                ToastUtil.toast(this, Gravity.CENTER, "年龄请设置为整数");
                return flag;
            }

            if ("".equals(role_height.getText().toString())) {
                ToastUtil.toast(this, Gravity.CENTER, "身高不能为空哦");
            } else {
                try {
                    // Same pattern with bounds 40 to 230: "175" passes, while "175.5" throws and
                    // is caught.
                    if (Integer.valueOf(role_height.getText().toString()) < 40 || Integer.valueOf(role_height.getText().toString()) > 230) {
                        ToastUtil.toast(this, Gravity.CENTER, "身高需在40-230之间哦");
                        return flag;
                    }
                } catch (Exception ex) {
                    ToastUtil.toast(this, Gravity.CENTER, "身高请设置为整数");
                    return flag;
                }

                if ("".equals(role_weight.getText().toString())) {
                    ToastUtil.toast(this, Gravity.CENTER, "体重不能为空哦");
                } else {
                    try {
                        // Weight is parsed as a float, so "65.5" passes while "0.5" or "501" fail
                        // the range; this is the only place flag becomes true.
                        if (Float.valueOf(role_weight.getText().toString()) < 1.0F
                                || Float.valueOf(role_weight.getText().toString()) > 500.0F) {
                            ToastUtil.toast(this, Gravity.CENTER, "体重需在1-500之间哦");
                        } else {
                            flag = true;
                        }
                    } catch (Exception ex) {
                        ToastUtil.toast(this, Gravity.CENTER, "体重请设置为整数");
                    }
                }
            }
        }

        return flag;
    }

}
