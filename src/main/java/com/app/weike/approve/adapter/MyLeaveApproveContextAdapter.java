/*
 * Shows the people who acted on a leave approval, one row per map in the supplied list: name,
 * status, time, comment and avatar. getView reuses recycled rows through a ViewHolder kept in the
 * view tag and fills the text fields from string values in the row's map. It wraps a non-empty
 * comment in parentheses and loads the avatar from the server through the xUtils image loader. All
 * binding runs inside one try block, so any exception is printed and the row is returned with only
 * the fields set before it.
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

public class MyLeaveApproveContextAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Map<String,Object>> data;
    private Context context;
    public MyLeaveApproveContextAdapter(Context context,List<Map<String,Object>> data){
    	
    	this.context = context;
    	//根据context上下文加载布局
        this.inflater=LayoutInflater.from(context);
        //通过构造函数把数据传过来
        this.data=data;
    }
    
    /**
     * Caches the five child views of a row so that recycled rows skip findViewById.
     */
    private static class ViewHolder{
    	public TextView commentNickname;
    	public TextView commentState;
    	public ImageView commentItemImg;
    	public TextView leaveApproveTime;  //审批时间
    	public TextView leaveApproveContent;  //审批内容
    	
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
		
		try {
			ViewHolder holder;
			// A new row is inflated and tagged only when no recycled one is passed in; otherwise
			// the cached holder is reused.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_my_leave_approve_of_people_item, null);
				
				holder.commentNickname = (TextView)convertView.findViewById(R.id.my_leave_approve__title_my_name_ty);
				holder.commentState = (TextView)convertView.findViewById(R.id.my_leave_approve_state);
				holder.commentItemImg = (ImageView)convertView.findViewById(R.id.my_leave_approve_approva_image);
				holder.leaveApproveTime = (TextView)convertView.findViewById(R.id.leave_approve_Time);
				holder.leaveApproveContent = (TextView)convertView.findViewById(R.id.leave_approve_content);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();  
			}
			holder.commentNickname.setText((String)data.get(position).get("name"));
			
			// The status is read from the key "stuta" as spelled here, so whatever builds the map
			// has to use the same key.
			holder.commentState.setText((String)data.get(position).get("stuta"));
			//获取时间
			holder.leaveApproveTime.setText((String)data.get(position).get("approvalTime"));
			
			//获取内容
			String apprCom = (String) data.get(position).get("approvalComments");
			String image = (String) data.get(position).get("image");
			
			// A null or empty comment clears the field, which also wipes the text left on a
			// recycled row; a comment such as "agreed" is shown as "(agreed)".
			if(apprCom ==null || apprCom.isEmpty()){
				holder.leaveApproveContent.setText("");			
			}else {
				holder.leaveApproveContent.setText("("+apprCom+")");
			}
			
			//回复人的头像
			if(image!=null){
				ImageOptions imageOptions = new ImageOptions.Builder()
				.setSize(DensityUtil.dip2px(60), DensityUtil.dip2px(60))
				.setRadius(DensityUtil.dip2px(30))
				.setCrop(true)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(R.mipmap.moren_user)//加载中默认显示图片
				.setFailureDrawableId(R.mipmap.moren_user)
				.build();
				x.image().bind(holder.commentItemImg, "http://app-server.example/"+image,imageOptions);
			}else{
				holder.commentItemImg.setImageResource(R.mipmap.moren_user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
