/*
 * Fills a ListView with approvals that are waiting for the current user, one row per map in the
 * supplied list. getView inflates a row only when no recycled view is offered and keeps its child
 * views in a ViewHolder stored as the tag. It then copies the applicant, name, id, creation time
 * and filter type from the row's map into text fields. The avatar is loaded from the server with
 * the xUtils image loader as a 60dp circular crop, with the default avatar as fallback.
 */
package com.app.weike.approve.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.weike.weike.R;

import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class WaitForMeApproveAdapter  extends BaseAdapter {
	private LayoutInflater inflater;

	private List<Map<String, Object>> data;

	private Context context;

	public WaitForMeApproveAdapter(Context context,
			List<Map<String, Object>> data) {

		this.context = context;
		// 根据context上下文加载布局
		this.inflater = LayoutInflater.from(context);
		// 通过构造函数把数据传过来
		this.data = data;
	}

	/**
	 * One holder per inflated row, reused whenever the row is recycled.
	 */
	private static class ViewHolder {
		public TextView approvaloder;
		public TextView approvaloderName;
		public TextView approvaloderId;
		public TextView crateTime;
		public TextView filtrationType;

		public ImageView imageVi;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means nothing can be recycled, so the row is inflated once and its
		// holder saved as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_wait_for_me_approve_item,
					null);

			holder.approvaloder = (TextView) convertView
					.findViewById(R.id.wait_for_me_approve_ltem_tv_approvaloder);

			holder.approvaloderName = (TextView) convertView
					.findViewById(R.id.wait_for_me_approve_ltem_tv_name);
			holder.approvaloderId = (TextView) convertView
					.findViewById(R.id.wait_for_me_approve_ltem_tv_approvaloderId);

			holder.crateTime = (TextView) convertView
					.findViewById(R.id.wait_for_me_approve_ltem_tv_time);
			holder.filtrationType = (TextView) convertView
					.findViewById(R.id.wait_for_me_approve_ltem_tv_tyep);
			
			holder.imageVi =(ImageView) convertView.findViewById(R.id.wait_for_me_approve_itme_iv) ;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Values are cast to String; a missing key gives null, which leaves the text empty.
		holder.approvaloder
				.setText((String) data.get(position).get("approvaloder"));
		holder.approvaloderName.setText((String) data.get(position).get(
				"approvaloderName"));
		holder.approvaloderId.setText((String) data.get(position).get(
				"approvaloderId"));
		holder.crateTime.setText((String) data.get(position).get("crateTime"));
		holder.filtrationType.setText((String) data.get(position).get(
				"filtrationType"));
		// The loader path is taken whenever the map has an image key, whatever its value; only
		// rows without the key get the default avatar.
		if (data.get(position).containsKey("image")) {
			ImageOptions imageOptions = new ImageOptions.Builder()
					.setSize(DensityUtil.dip2px(60), DensityUtil.dip2px(60))
					.setRadius(DensityUtil.dip2px(30))
					.setCrop(true)
					.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
					.setLoadingDrawableId(R.mipmap.moren_user)// 加载中默认显示图片
					.setFailureDrawableId(R.mipmap.moren_user).build();
			// The image value is appended to the server base address, and the loader shows the
			// default avatar while it loads and if the request fails.
			x.image().bind(
					holder.imageVi,
					"http://app-server.example/" + data.get(position).get("image"),
					imageOptions);

		} else {
			holder.imageVi.setImageResource(R.mipmap.moren_user);
		}

		return convertView;
	}

}
