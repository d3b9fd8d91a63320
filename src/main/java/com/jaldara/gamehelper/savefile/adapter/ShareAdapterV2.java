/*
 * Backs a pinned-header list of installed packages split into a backed-up group and a
 * not-backed-up group, and starts a backup when a row is tapped. addAll sorts items into the two
 * lists held in packageItemType, and the section count, per-section counts, headers and rows are
 * all derived from those lists, with the backed-up section present only when it is non-empty. A
 * tap maps the flat list position back to an item, checks login and network, then hands the item
 * to the dialog factory. The factory's upload callback rebuilds both lists from the fragment's
 * list and refreshes the view.
 */
package com.jaldara.gamehelper.savefile.adapter;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.savefile.Session;
import com.jaldara.gamehelper.savefile.fragment.ShareFragmentV2;
import com.jaldara.gamehelper.utils.BackupDialogFactotry;
import com.jaldara.gamehelper.utils.UmengEvents;
import com.jaldara.lib.datainterface.domain.PackageItem;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.utils.CommonUtil;
import com.jaldara.lib.utils.GeneralUtils;
import com.jaldara.libs.accounts.impl.MzwAccountManager;
import com.jaldara.libs.accounts.userinfo.UserLoginActivity;
import com.nostra13.universalimageloader.utils.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class ShareAdapterV2 extends SectionedBaseAdapter implements AdapterView.OnItemClickListener   {
	/**
	 * 日志标签
	 */
	public static final String TAG ="mzw_test";
	/**
	 * Taken only by addAll.
	 */
	private final Object mLock = new Object();
	private LayoutInflater mInflater;
	private BackupDialogFactotry dialogFactory;
	private Drawable backDrawable=null;
	private ShareFragmentV2 fragment;
	// 1: 已备份, 2: 未备份
	private SparseArray<List<PackageItem>> packageItemType;
	/**
	 * Both lists are created here and packageItemType is never reassigned, so clear, addAll and
	 * every getter can call get(1) and get(2) without a null check.
	 */
	public ShareAdapterV2(ShareFragmentV2 fragment){
		super();
		this.fragment=fragment;
		mInflater=LayoutInflater.from(fragment.getActivity());
		backDrawable = fragment.getResources().getDrawable(R.drawable.public_icon_backup);
		// A Drawable draws nothing until its bounds are set; this sizes it to its own minimum
		// width and height.
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		packageItemType=new SparseArray<List<PackageItem>>();
		packageItemType.put(1, new ArrayList<PackageItem>());
		packageItemType.put(2, new ArrayList<PackageItem>());
	}

	/**
	 * Does not call notifyDataSetChanged, so callers must refresh the view themselves, as the
	 * upload callback does.
	 */
	public void clear(){
		packageItemType.get(1).clear();
		packageItemType.get(2).clear();
	}
	public ShareFragmentV2 getFragment() {
		return fragment;
	}
	
	/**
	 * Appends rather than replaces, so calling it twice without clear duplicates rows. An item
	 * goes to key 1 when isHasDataPackage is true, else to key 2, and input order is kept within
	 * each group.
	 */
	public void addAll(List<PackageItem> mList) {
		synchronized (mLock) {
			PackageItem temp=null;
			for(int i=0,len=mList.size();i<len;i++){
				temp= mList.get(i);
				if(temp.isHasDataPackage())
					packageItemType.get(1).add(temp);
				else
					packageItemType.get(2).add(temp);
			}
	    }
	}
	/**
	 * The factory is created on first use and reused afterwards, while the callback is set again
	 * on each call.
	 */
	public BackupDialogFactotry getDialogFactory() {
		if (dialogFactory == null) {
			dialogFactory = new BackupDialogFactotry(fragment.getActivity());		
		}
		dialogFactory.setCallBack(new BackupDialogFactotry.CallBack() {
			@Override
			public void onUpLoadComplete(SaveFile savefile) {
				// Both groups are rebuilt from the fragment's list instead of patched, because the
				// uploaded item has to move from the not-backed-up group to the backed-up one.
				clear();
				List<PackageItem> mList=fragment.getmList();
				//更新上传列表
				PackageItem app=Session.getInstance().getmPackageMemCache().get(savefile.getPackagename());
				if(app!=null){
				app.setHasDataPackage(true);
				app.setOperateTime(System.currentTimeMillis());
				}
				//更新前台列表
				if(mList.remove(app)){
					mList.add(0,app);
				}
				if(mList.size()>0){
					addAll(mList);
				}
				notifyDataSetChanged();
			}
			@Override
			public void onBackupComplete(SaveFile savefile) {}
		});
		return dialogFactory;
	}
	 
	
	/**
	 * Decides whether the backed-up section exists; getSectionCount depends on it.
	 */
	private boolean isBackup(){
		if(packageItemType.get(1).size()>0)
		 return true;
		else 
			return false;
	}
	private int backupNum(){
		 return packageItemType.get(1).size();	 
	}
	
	private ViewHolder createHolder(View convertView){
		   ViewHolder holder=new ViewHolder();
		   holder.appIcon = (ImageView) convertView.findViewById(R.id.share_icon_item);
		   holder.appNameTv = (TextView) convertView.findViewById(R.id.share_title_item);
		   holder.versionTv = (TextView) convertView.findViewById(R.id.share_version_item);
		   holder.opreteView = (TextView) convertView.findViewById(R.id.mzw_app_layout_operate);
		   // The operate label is set once when the holder is created, since it is the same on
		   // every row.
		   holder.opreteView.setText(R.string.mzw_public_backup);
		   return holder;
	}
	private ViewHolder2 createHolder2(View convertView){
		ViewHolder2 holder=new ViewHolder2();
		holder.tagTv=(TextView) convertView.findViewById(com.jaldara.libs.dao.R.id.mzw_index_selected_text);
		return holder;
	}
	
	  /**
	   * 这个方法应该对应  getItemView 中position   
	   */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position counts section headers as rows, so each header takes one slot ahead of its
		// items.
		PackageItem item=null;
		if(getSectionCount()==1){
			if(position==0)
			  return;
			// With one section only not-backed-up items are shown, so position 1 maps to index 0
			// of key 2.
			int realPosition=position-1;
			item=packageItemType.get(2).get(realPosition);
		}else if(getSectionCount()==2){
			List<PackageItem> pkgList=packageItemType.get(1);
		    // With two sections, slots 0 and backupNum+1 are headers. With 3 backed-up items,
		    // positions 1 to 3 map to key 1 indexes 0 to 2, position 4 is the second header, and
		    // position 5 maps to key 2 index 0 (5 - 3 - 2).
		    if(position==0||position==pkgList.size()+1)
			   return;
		    if(position<=backupNum()){
			  int backupPosition=position-1;
			  item=pkgList.get(backupPosition);
		    }
		    else {
			  int unbackupPosition=position-backupNum()-2;
			  item=packageItemType.get(2).get(unbackupPosition);
		    }
		}
		// The backup runs only when the user is logged in and the network is up. Otherwise the
		// login screen opens or a network notice is shown, and no analytics event is logged.
		if (!MzwAccountManager.getInstance().isLogin(fragment.getActivity())) {
			CommonUtil.startActivity(fragment.getActivity(), UserLoginActivity.class);
			Toast.makeText(fragment.getActivity(), R.string.mzw_share_login, Toast.LENGTH_SHORT).show();
		}		
		else if (!GeneralUtils.isNetworkEnable(fragment.getActivity())) {
			getDialogFactory().showDialog(3, 
					R.string.mzw_share_notice, 
					R.string.mzw_warn_network_disable_message, 
					R.string.mzw_dialog_konw, -1);
		}else {
			 MobclickAgent.onEvent(fragment.getActivity(), UmengEvents.EVENT_SAVEFILE_19); 
			 getDialogFactory().backup(item,true);
		Log.i(TAG, "position:"+position+"id:"+id);
	}
	}

	

	
	/**
	 * @param section  0表示已备份  1表示未备份
	 * @param position 对应 getCountForSection 中 position  position表示当前区间的第几项
	 */
	@Override
	public PackageItem getItem(int section, int position) {
		Log.d(TAG, "section:"+section+",position:"+position);
		// Sections are 0-based while group keys start at 1, so section 0 reads key 1 and section 1
		// reads key 2.
		return packageItemType.get(section+1).get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		  Log.d(TAG, "section:"+section+",position:"+position);
		  // Returns the index within the section, so ids repeat across sections.
		  return position;
	}
	//库存的块数，所有的项大约分为几块部分
	@Override
	public int getSectionCount() {
		if(isBackup())
		return 2;
		else 
			return 1;
	}
	/**
	 * 根据得到的块数 确定每一块的项目是多少
	 * 0表示备份，1表示未备份
	 */
	@Override
	public int getCountForSection(int section) {
		// With no backed-up items, the only section 0 is the not-backed-up group, so it reports
		// the size of key 2; otherwise section 0 is key 1.
		int count;
		int backup = backupNum();	

		switch (section) {
		case 0:
		    count=(backup==0 )?(packageItemType.get(2).size())
		        		:packageItemType.get(1).size();
			break;
		case 1:
		    count=packageItemType.get(2).size();
			break;
		default:
			count=packageItemType.get(2).size();
		}
		return count;
	}
	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		PackageItem app=null;
		int index=getSectionCount();
	    if(convertView == null){
	    	convertView = mInflater.inflate(R.layout.item_share, null);
	    	holder = createHolder(convertView);
	    	convertView.setTag(holder);
	    }
	    else {
	    	holder = (ViewHolder)convertView.getTag();
        }
	    // getItem adds 1 to the section, so with a single section, section+1 is passed to reach
	    // key 2 instead of key 1.
	    if(index==1)
	     app=	getItem(section+1,position);
	    else 
	     app =getItem(section,position);
	    ImageUtil.getBitmap("package://"+app.getPackageName(), holder.appIcon, null, ImageUtil.getCustomizeOption(R.drawable.mzw_general_nopic), -1, null);
		holder.appNameTv.setText(app.getAppName());
		CommonUtil.setText(holder.versionTv, fragment.getActivity().getString(R.string.mzw_version_num,app.getVersionName()), R.string.mzw_version_unkonw);
		return convertView;
	}
	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		List<PackageItem> temp;
		int index=getSectionCount();
	    if(convertView == null){
			convertView = mInflater.inflate(R.layout.mzw_public_title_tag, null);
			ViewHolder2 holder = createHolder2(convertView);
	    	convertView.setTag(holder);
	    }
	    ViewHolder2 holder	 = (ViewHolder2)convertView.getTag();
	    // Same offset rule as getItemView: with one section the header belongs to key 2, so the
	    // key is 2+section; with two sections it is 1+section.
	    if(index==1){
	    	 temp=packageItemType.get(2+section);
	       	 holder.tagTv.setText(fragment.getActivity().getString(R.string.mzw_public_unbackup_num,temp.size()));
	    }
		else if(index==2 ){
		     temp=packageItemType.get(1+section);
		    if(section==0)
			 holder.tagTv.setText(fragment.getActivity().getString(R.string.mzw_public_backup_num,temp.size()));
		    else if(section==1)
			 holder.tagTv.setText(fragment.getActivity().getString(R.string.mzw_public_unbackup_num,temp.size()));	
		}
		return convertView;
	}	
	public static class ViewHolder2 {
		public TextView tagTv;
	 }
	
	public static class ViewHolder {
		public ImageView appIcon;
		public TextView appNameTv;
		public TextView versionTv;
		public TextView opreteView;
	 }
	
}
