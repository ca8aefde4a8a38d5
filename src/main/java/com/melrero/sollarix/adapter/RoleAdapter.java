/*
 * Lists family measurers in a swipeable list built on SlideBaseAdapter, showing avatar, name, sex,
 * age, height and weight, with a badge on the member whose family id matches the current user.
 * Delete calls the server and, on success, either removes the member and switches the
 * MeasureFragment to the first remaining one, or closes the fragment's role popup when only one
 * member is left. Edit opens RoleEditActivity in edit mode with that user, and its result returns
 * to the fragment under EDIT_USER_REQUEST.
 */
package com.melrero.sollarix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sollarix.widget.pickimage.util.ImageUtil;
import cn.sollarix.widget.roundimage.RoundedImageView;

import com.melrero.sollarix.R;
import com.melrero.sollarix.activity.RoleEditActivity;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.bean.User;
import com.melrero.sollarix.fragment.MeasureFragment;
import com.melrero.sollarix.http.JsonResponseHandler;
import com.melrero.sollarix.http.dao.HttpDaoImpl;
import com.melrero.sollarix.view.slide.SlideBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RoleAdapter extends SlideBaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context mContext;
	private MeasureFragment f;
	private List<User> users;
	/**
	 * Compared by family_id to choose the row that shows the current badge; replaced by the first
	 * remaining user after a delete.
	 */
	private User current;
	DisplayImageOptions options;
	private Account account;
	public RoleAdapter(MeasureFragment f, List<User> users, User c) {
		super(f.getActivity());
		this.users = users;
		this.current = c;
		this.f = f;
		this.mContext = f.getActivity();
		account = Account.getInstance(mContext);
		// 配置图片加载器
		ImageUtil.initImageLoader(mContext, imageLoader);
		options = ImageUtil.initImageOptions(R.drawable.icon_role_add_avater, R.drawable.icon_role_add_avater, 100);
	}

	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null here; rows read users straight from the list in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getFrontViewId(int position) {
		// The front layout and the two back layouts are the same for every position, so all rows
		// share one structure and can be recycled interchangeably.
		return R.layout.role_list_item;
	}

	@Override
	public int getLeftBackViewId(int position) {
		return R.layout.row_left_back_view;
	}

	@Override
	public int getRightBackViewId(int position) {
		return R.layout.row_right_back_view;
	}

	class ViewHolder {
		RoundedImageView img;
		ImageButton edit;
		ImageButton delete;
		TextView name;
		TextView current;
		TextView sex;
		TextView age;
		TextView tall;
		TextView weight;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// createConvertView builds the row from the base adapter, given the position; the
			// lookups below assume its view contains these ids.
			convertView = createConvertView(position);
			holder = new ViewHolder();
			holder.img = (RoundedImageView) convertView.findViewById(R.id.img);
			holder.edit = (ImageButton) convertView.findViewById(R.id.edit);
			holder.delete = (ImageButton) convertView.findViewById(R.id.delete);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.current = (TextView) convertView.findViewById(R.id.current);
			holder.sex = (TextView) convertView.findViewById(R.id.sex);
			holder.age = (TextView) convertView.findViewById(R.id.age);
			holder.tall = (TextView) convertView.findViewById(R.id.tall);
			holder.weight = (TextView) convertView.findViewById(R.id.weight);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final User user = users.get(position);
		// Only the member whose family_id equals the current user's shows the badge; with no
		// current user no row shows it.
		if (current != null && user.getFamily_id() == current.getFamily_id()) {
			holder.current.setVisibility(View.VISIBLE);
		} else {
			holder.current.setVisibility(View.GONE);
		}
		// The avatar URL is built from the account token and the user's portrait, and Universal
		// Image Loader fills the view with the options set up in the constructor.
		imageLoader.displayImage(ImageUtil.getImageThumbUrl(mContext, account.TOKEN, user.getPortrait()), holder.img, options);
		holder.name.setText(user.getName());
		// "0" shows female and every other value male; getGender must not be null.
		if (user.getGender().equals("0")) {
			holder.sex.setText("女");
		} else {
			holder.sex.setText("男");
		}
		holder.age.setText(user.getAge());
		holder.tall.setText(user.getHeight());
		holder.weight.setText(user.getWeight());
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user captured here is the one bound at this position when the listener was
				// attached, so the id sent to the server matches the tapped row.
				HttpDaoImpl.deleteFamilyMeasurer(account.TOKEN, user.getFamily_id(), new JsonResponseHandler(mContext) {
					@Override
					public void onSuccess(Object result) {
						// With more than one member, the deleted user is removed and the first
						// remaining one becomes current in both adapter and fragment. With one
						// member the list is left as is; only the static popup is dismissed and
						// the fragment's user is cleared.
						if(users.size()>1){	
							users.remove(user);
							current = users.get(0);
							f.mCurrentUser = current;
							notifyDataSetChanged();
							f.onUserChanged();
						} else {
							MeasureFragment.mRolePop.dismiss();
							f.mCurrentUser = null;
						}
					}

					@Override
					public void onFailure(String error) {
					}

				});
			}
		});
		// 编辑成员
		holder.edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, RoleEditActivity.class);
				intent.putExtra(RoleEditActivity.KEY_ACTION, RoleEditActivity.MODE_EDIT);
				// The whole User is passed as an extra, so its type has to be storable in an
				// Intent.
				intent.putExtra(RoleEditActivity.KEY_USER, user);
				f.startActivityForResult(intent, MeasureFragment.EDIT_USER_REQUEST);
			}
		});
		return convertView;
	}
}
