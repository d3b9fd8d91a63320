/*
 * Shows SaveFile items in a list whose per-row controls depend on the PageEnum mode: a
 * download/restore button in download, myUpLoad and use modes, or a checkbox in delete mode. It
 * registers a listener with the shared download manager from Session, and download events are
 * routed to the row that is on screen now by scanning mListView's children for a ViewHolder whose
 * position maps to the event's item. setmListView must be called for that scan to find anything;
 * otherwise live updates are dropped and rows only refresh when getView rebinds them. Clicks on
 * the row, the operate button and the checkbox all come to the adapter's own onClick, which finds
 * the row's holder through the view's tag. Delete selections live in a map keyed by list position
 * that getView fills with false entries.
 */
package com.jaldara.gamehelper.savefile.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.config.BundleConstants;
import com.jaldara.gamehelper.savefile.Session;
import com.jaldara.gamehelper.savefile.act.SaveFileDetailActivity;
import com.jaldara.gamehelper.utils.BackupDialogFactotry;
import com.jaldara.gamehelper.utils.DownloadDialogFactory;
import com.jaldara.gamehelper.utils.UmengEvents;
import com.jaldara.lib.datainterface.domain.PackageItem;
import com.jaldara.lib.manager.DownloadStatus;
import com.jaldara.lib.manager.ManagerBean;
import com.jaldara.lib.manager.checker.CheckErrorStatus;
import com.jaldara.lib.manager.listener.DownloadWraperListener;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.savefile.utils.DateUtil;
import com.jaldara.lib.utils.CommonUtil;
import com.jaldara.lib.utils.SystemApiUtil;
import com.jaldara.lib.utils.UIUtil;
import com.jaldara.lib.view.adapter.ArrayListAdapter;
import com.jaldara.lib.view.common.DataView;
import com.nostra13.universalimageloader.utils.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class SaveFileAdapter2 extends ArrayListAdapter<SaveFile> implements View.OnClickListener{
    PageEnum mPageEnum = null;
    boolean isShowCompleteContent = true; 
	/**
	 * The two button text colours are resolved once here and applied by the three button-state
	 * helpers below.
	 */
	public SaveFileAdapter2(Context c, PageEnum pn) {
		super(c);
		mPageEnum = pn;
		// Each construction registers its listener with the shared download manager; a list that
		// lets go of the adapter (its screen closed) unregisters it, and registers it again when it
		// shows the adapter anew.
		Session.getInstance().getmDownloadManager().registerWrapListener(downloadListener);
		normalColor = c.getResources().getColor(R.color.mzw_public_white);
		downloaddingColor = c.getResources().getColor(R.color.mzw_item_downloadding);
	}

	private final DownloadListener downloadListener = new DownloadListener();

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		Session.getInstance().getmDownloadManager().registerWrapListener(downloadListener);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		Session.getInstance().getmDownloadManager().unregisterWrapListener(downloadListener);
	}
	/**
	 * Linear scan of mList comparing package names; packageName must be non-null, or equals throws
	 * NullPointerException.
	 */
	public boolean isBackup(String packageName){
		for (SaveFile sf: mList) {
			if(packageName.equals(sf.getPackagename())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets every stored selection to false but keeps the keys; it does nothing if getChecker has
	 * never been called.
	 */
	public void clearCheck(){
		if(checker != null){
			for (Map.Entry<Integer, Boolean> en : checker.entrySet()) {
				en.setValue(false);
			}
		}
	}
	
	public SaveFileAdapter2(Context c) {
		this(c, PageEnum.download);

	}
	
	public void setmPageEnum(PageEnum mPageEnum) {
	    this.mPageEnum = mPageEnum;
	}
	
	public DataView getDataView() {
		return dataView;
	}

	
	public void setDataView(DataView dataView) {
		this.dataView = dataView;
	}
	
	private DataView dataView;

	/**
	 * 备份删除选中
	 */
	private Map<Integer, Boolean> checker;
	
	/**
	 * The backing LinkedHashMap is created lazily. Each call returns a new synchronized view over
	 * that same map, so writes made through any returned view change checker.
	 */
	public Map<Integer, Boolean> getChecker() {
		if(checker == null){
			checker = new LinkedHashMap<Integer, Boolean>();
		}
		return Collections.synchronizedMap(checker);
	}
	
	private BackupDialogFactotry dialogFactory;

	/**
	 * Creates the shared dialog factory on first use. Key 5 (the dialog onError shows for
	 * NETWORK_GPRS) starts the SaveFile stored in the source view's tag. CallBack3 only refreshes
	 * the list when the save file turns out to be missing.
	 */
	public BackupDialogFactotry getDialogFactory() {
		if(dialogFactory == null){
			dialogFactory = new BackupDialogFactotry(mContext);
			dialogFactory.setListener(new DownloadDialogFactory.DialogConfirmListener() {
				
				@Override
				public void callBack(int key, View source) {
					if(key == 5){
						Session.getInstance().getmDownloadManager().start((SaveFile) source.getTag(), false);
					}
				}
			});
			dialogFactory.setCallBack3(new BackupDialogFactotry.CallBack3() {
				@Override
				public void saveFileIsNotExit(SaveFile sf) {
					notifyDataSetChanged();
				}
			});
		}
		return dialogFactory;
	}
	
	/**
	 * Shown on the button when a download is STARTED but no percent text has been recorded yet.
	 */
	public static final String defaultPercent = "0%";
	
	private ListView mListView;
	
	/**
	 * This method and getDialogFactory share the dialogFactory field and only set it up while it
	 * is null, so whichever runs first decides the callbacks. The upload-complete removal below is
	 * attached only when this method creates the factory.
	 */
	private BackupDialogFactotry getListenerDialogFactory() {
		if(dialogFactory == null){
			dialogFactory = new BackupDialogFactotry(mContext);
			dialogFactory.setListener(new DownloadDialogFactory.DialogConfirmListener() {
				
				@Override
				public void callBack(int key, View source) {
					if(key == 5){
						Session.getInstance().getmDownloadManager().start((SaveFile) source.getTag(), false);
					}
				}
			});
			dialogFactory.setCallBack(new BackupDialogFactotry.CallBack() {
				
				@Override
				public void onUpLoadComplete(SaveFile t) {
				  // The finished item is removed from the list, and the DataView switches to its
				  // empty view once nothing is left.
				  remove(t);
				  if(isEmpty() && SaveFileAdapter2.this.dataView != null){
					  SaveFileAdapter2.this.dataView.showEmptyView();
				  } 
				}
				
				@Override
				public void onBackupComplete(SaveFile t) {
				}
			});
			dialogFactory.setCallBack3(new BackupDialogFactotry.CallBack3() {
				@Override
				public void saveFileIsNotExit(SaveFile sf) {
					notifyDataSetChanged();
				}
			});
		}
		return dialogFactory;
	}
	
	public ListView getmListView() {
		return mListView;
	}

	public void setmListView(ListView mListView) {
		this.mListView = mListView;
	}
	
	/**
	 * Each callback maps the ManagerBean to a visible row through getDownloadHolder. Events for
	 * rows that are not on screen are ignored, and those rows show the current state the next time
	 * getView binds them.
	 */
	private class DownloadListener implements DownloadWraperListener{

		@Override
		public void onChangeStatus(int defid, ManagerBean bean) {
			ViewHolder holder = getDownloadHolder(bean);
			if(holder != null){
				updateDownloadingView(holder, bean,defid);
			}
		}

		@Override
		public void onProgress(ManagerBean bean, long fileSize, long length, String speed,
				String residue) {
			Log.d(TAG, fileSize+","+length+","+residue);
			ViewHolder holder = getDownloadHolder(bean);
			if(holder != null){
			    // A previous progress above zero means progress has already been reported. In that
			    // case the button shows the residue string, or the default progress text if no
			    // percent text was stored. Before that, it shows the connecting text.
			    if(bean.getPreviousProgress() > 0){
			        if(TextUtils.isEmpty(bean.getPreviousPercentText())){
		                downloaddingBtn(holder, mContext.getString(R.string.savefile_downloadding_profress_default));
			        } else {
			            downloaddingBtn(holder, residue);
			        }
			    } else {
			        downloaddingBtn(holder, mContext.getString(R.string.savefile_downloadding_connect));
			    }
			}
		}

		@Override
		public void onError(long defid, int code, int status, ManagerBean bean) {
			ViewHolder holder = getDownloadHolder(bean);
			if(holder != null){
				// Code -6000 carries a CheckErrorStatus ordinal in status. Four of these statuses
				// map to dialog ids 3, 5, 6 and 4, and any other status simply restarts the
				// download. Every other error code leaves the row showing the redownload-error
				// text.
				if(code == -6000){
					if(status ==  CheckErrorStatus.NETWORK_DISABLE.ordinal()){
						getDialogFactory().showDialog(3, ((SaveFile)bean.getItem()));
					} else if(status ==  CheckErrorStatus.NETWORK_GPRS.ordinal()){
						getDialogFactory().showDialog(5, ((SaveFile)bean.getItem()));
					} else if(status ==  CheckErrorStatus.SDCARD_UNENOUGH.ordinal()){
						getDialogFactory().showDialog(6, ((SaveFile)bean.getItem()));
					} else if(status ==  CheckErrorStatus.SDCARD_UNMOUNTED.ordinal()){
						getDialogFactory().showDialog(4, ((SaveFile)bean.getItem()));
					} else {
						Session.getInstance().getmDownloadManager().start(bean.getItem(), false);
					}
				} else {
					downloaddingBtn(holder, mContext.getString(R.string.savefile_redownload_error));
				}
			}
		}
		
		@Override
		public void onUrlLoaded(ManagerBean bean) {

		}
		
		@Override
		public void onDataChanged() {

		}
		
		@Override
		public void onDriveChanged(ManagerBean bean) {

		}
		
		@Override
		public void onVCodeCall(String callback, StringBuilder vcode) {

		}
		
	}
	
	private int normalColor;
	private int downloaddingColor;
	
	
	
	/**
	 * downloadBtn, downloaddingBtn and downloadedBtn each set the button's text, background
	 * selector and text colour together, so any one of them fully overrides the previous state.
	 */
	private void downloadBtn(ViewHolder holder){
		holder.operateBtn.setText(R.string.savefile_download);
		holder.operateBtn.setBackgroundResource(R.drawable.mzw_savefile_download_selector);
		holder.operateBtn.setTextColor(normalColor);
	}
	
	private void downloaddingBtn(ViewHolder holder,String str){
		holder.operateBtn.setText(str);
		holder.operateBtn.setBackgroundResource(R.drawable.mzw_savefile_downloading_selector);
		holder.operateBtn.setTextColor(downloaddingColor);
	}
	
	private void downloadedBtn(ViewHolder holder){
		holder.operateBtn.setText(R.string.savefile_downloaded);
		holder.operateBtn.setBackgroundResource(R.drawable.mzw_savefile_use_selector);
		holder.operateBtn.setTextColor(normalColor);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Holders are created only when a row is inflated. Rows are recycled, so holder.position
		// must be refreshed on every bind: onClick and getDownloadHolder read the item through it.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mzw_public_item2, null);
			viewHolder = createHolder(convertView,position);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.position = position;
		viewHolder.titleTv.setText(getItem(position).getTitle());
		if(TextUtils.isEmpty(getItem(position).getDescription())){
			viewHolder.contentTv.setText(R.string.savefile_content_default);
		} else {
			viewHolder.contentTv.setText(mContext.getString(R.string.savefile_content,getItem(position).getDescription()));
		}
		switch (mPageEnum) {
        case use:
            // In use mode, every bind of a row reports this analytics event, including rebinds
            // while scrolling.
            MobclickAgent.onEvent(mContext, UmengEvents.EVENT_SAVEFILE_26);
            viewHolder.deleteCk.setVisibility(View.GONE);
            viewHolder.operateBtn.setVisibility(View.VISIBLE);
            downloadedBtn(viewHolder);
            break;
        case delete:
            viewHolder.deleteCk.setVisibility(View.VISIBLE);
            viewHolder.operateBtn.setVisibility(View.INVISIBLE);
            // The first bind of a position in delete mode stores false for it. onClick relies on
            // that entry being present, because it unboxes getChecker().get(position) without a
            // null check.
            if(getChecker().get(position) != null && getChecker().get(position) ){
                viewHolder.deleteCk.setImageResource(R.drawable.public_checkbox_check);
            } else {
                getChecker().put(position, false);
                viewHolder.deleteCk.setImageResource(R.drawable.public_checkbox_uncheck);
            }
            break;
        case download:
        case myUpLoad:
            // History items count as downloaded. Queued items show the last percent (or "0%")
            // while STARTED, the connecting text while STARTING, and the redownload text for any
            // other status. Items that are in neither show the plain download button.
            if(Session.getInstance().getmDownloadManager().isHistoryItem(getItem(position))){
                downloadedBtn(viewHolder);
            } else if(Session.getInstance().getmDownloadManager().isDownloadItem(getItem(position))){
                if( Session.getInstance().getmDownloadManager().getStatus(getItem(position)) == DownloadStatus.STARTED){
                    String percent = Session.getInstance().getmDownloadManager().getDownloadBean(getItem(position)).getPreviousPercentText();
                    if(TextUtils.isEmpty(percent)){
                        downloaddingBtn(viewHolder, defaultPercent);
                    } else {
                        downloaddingBtn(viewHolder, percent);
                    }
                } else if(Session.getInstance().getmDownloadManager().getStatus(getItem(position)) == DownloadStatus.STARTING){
                    downloaddingBtn(viewHolder, mContext.getString(R.string.savefile_downloadding_connect));
                } else {
                    downloaddingBtn(viewHolder, mContext.getString(R.string.savefile_redownload));
                }
            } else {
                downloadBtn(viewHolder);
            }
            viewHolder.deleteCk.setVisibility(View.GONE);
            break;
        default:
            break;
        }
		
		// The holder is set as the tag on all three clickable views, and this adapter is their
		// single listener, so onClick can tell them apart by view id and still reach the row.
		dataToView(position, viewHolder);
		viewHolder.operateBtn.setTag(viewHolder);
		viewHolder.deleteCk.setTag(viewHolder);
		viewHolder.detailView.setTag(viewHolder);
		viewHolder.operateBtn.setOnClickListener(this);
		viewHolder.deleteCk.setOnClickListener(this);
		viewHolder.detailView.setOnClickListener(this);
		return convertView;
	}
	
	
	private void dataToView(int position,ViewHolder viewHolder){
	      if (!TextUtils.isEmpty(getItem(position).getIcon())) {
              ImageUtil.getBitmap(getItem(position).getIcon(),
                      viewHolder.saveFileIcon,
                      null,
                      ImageUtil
                      .getCustomizeOption(R.drawable.mzw_general_nopic),
                  R.drawable.mzw_general_nopic, null);
          } else if (SystemApiUtil.isAppInstall(mContext.getPackageManager(),
              getItem(position).getPackageName())) {
              ImageUtil.getBitmap("package://" + getItem(position).getPackageName(),
                      viewHolder.saveFileIcon,
                      null,
                      ImageUtil
                      .getCustomizeOption(R.drawable.mzw_general_nopic),
                  -1, null);
          } else {
              ImageUtil.getBitmap("gsv://" + getItem(position).getIconCachePath(),
                      viewHolder.saveFileIcon, null,
                      ImageUtil
                      .getCustomizeOption(R.drawable.mzw_general_nopic),
                  -1, null);
          }
	      
	    // holder.position was set to position just before this call, so sf is the same item that
	    // getItem(position) returns.
	    SaveFile sf = mList.get(viewHolder.position);
        if(TextUtils.isEmpty(getItem(position).getAuthor())){
            viewHolder.authorTv.setText(mContext.getString(R.string.savefile_time_info_default));
        } else {
            viewHolder.authorTv.setText(mContext.getString(R.string.savefile_time_info, getItem(position).getAuthor()));
        }
	    viewHolder.timeTv.setText(DateUtil.converTime2(sf.getDateTimeMillis()));
	}
	
	private ViewHolder createHolder(View convertView,int position) {
		ViewHolder holder = new ViewHolder();
		holder.saveFileIcon = (ImageView) convertView.findViewById(R.id.public_icon_item);
		holder.titleTv = (TextView) convertView.findViewById(R.id.public_title_item);
		holder.operateBtn = (Button) convertView.findViewById(R.id.public_operate);
		holder.timeTv = (TextView) convertView.findViewById(R.id.public_time_item);
		holder.contentTv = (TextView) convertView.findViewById(R.id.public_content_item);
        holder.authorTv = (TextView) convertView.findViewById(R.id.public_author_item);
        holder.deleteCk = (ImageView) convertView.findViewById(R.id.public_delete);
        holder.detailView = (ViewGroup) convertView.findViewById(R.id.public_layout_all);
		return holder;
	}
	public static class ViewHolder {
		public ImageView saveFileIcon;
		public TextView titleTv;
		public TextView contentTv;
		public Button operateBtn;
		public TextView timeTv;
		public TextView authorTv;
		public ViewGroup detailView;
		public ImageView deleteCk;
		public int position;
	}
	
	/**
	 * Only views currently attached to mListView are checked, and views whose tag is not a
	 * ViewHolder (such as headers) are skipped. The item is matched with SaveFile.equals against
	 * the bean's item. Any exception, such as a stale position beyond mList, is printed and
	 * treated as no match.
	 */
	private ViewHolder getDownloadHolder(ManagerBean b){
	    try {
            if (mListView != null) {
                int count = mListView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = mListView.getChildAt(i);
                    Object obj = v.getTag();
                    if (obj instanceof ViewHolder) {
                        SaveFile sf = mList.get(((ViewHolder) obj).position);
                        if (sf.equals(b.getItem())) {
                            return (ViewHolder) obj;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
	    return null;
	}
	
	 private final String STATUS = TAG;
	
	/**
	 * The button state comes from the status the manager reports now, not from defid. STARTED,
	 * WAIT and STARTING all show the connecting text. DOWNLOADED also marks the cached PackageItem
	 * for that package as having a data package. ERROR and STOPED offer a redownload, and NULL
	 * returns to the plain download button.
	 */
	private void updateDownloadingView(ViewHolder holder,ManagerBean b,int defid){
		SaveFile sf = (SaveFile) b.getItem();
		DownloadStatus status = Session.getInstance().getmDownloadManager().getStatus(sf);
		Log.d(STATUS,"---------->"+status.toString());
		switch (status) {
		case STARTED:
		case WAIT:
		case STARTING:
			downloaddingBtn(holder, mContext.getString(R.string.savefile_downloadding_connect));
			break;
		case DOWNLOADED:
			PackageItem pi = Session.getInstance().getmPackageMemCache().get(sf.getPackagename());
			if (pi != null) {
				pi.setHasDataPackage(true);
			}
			downloadedBtn(holder);
			break;
		case ERROR:
			downloaddingBtn(holder, mContext.getString(R.string.savefile_redownload));
			break;
		case STOPED:
			downloaddingBtn(holder, mContext.getString(R.string.savefile_redownload));
			break;
		case NULL:
			downloadBtn(holder);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		switch (v.getId()) {
		case R.id.public_layout_all:
			SaveFile sf2 = getItem(viewHolder.position);
			// The download state is recorded on the SaveFile itself, which is then passed to the
			// detail activity under BundleConstants.detailPage. For a downloaded file, the local
			// path is copied from the history bean's item.
			if(Session.getInstance().getmDownloadManager().isHistoryItem(sf2)){
				ManagerBean bean = Session.getInstance().getmDownloadManager().getHistoryBean(sf2);
				// 显示详情，已经下载好了的存档
				sf2.setType(-2);
				sf2.setLocalPath(bean.getItem().getSavePath());
			} else if(Session.getInstance().getmDownloadManager().isDownloadItem(sf2)){
				// 下载中
                sf2.setType(-1);
            } else {
            	// 未下载
            	sf2.setType(0);
            }
			if (mPageEnum == PageEnum.download) {
				MobclickAgent.onEvent(mContext,
						UmengEvents.EVENT_SAVEFILE_10);
			} else if (mPageEnum == PageEnum.use) {
				MobclickAgent.onEvent(mContext,
						UmengEvents.EVENT_SAVEFILE_27);
			} else if( mPageEnum == PageEnum.myUpLoad){
				MobclickAgent.onEvent(mContext,
						UmengEvents.EVENT_SAVEFILE_32);
			}
			CommonUtil.startActivity(
					mContext,
					SaveFileDetailActivity.class,
					BundleConstants.detailPage,
					sf2);
			break;
		case R.id.public_operate:
			SaveFile sf = mList.get(viewHolder.position);
			// A file that is already downloaded is restored through the listener factory, whose
			// callback drops it from the list when its upload completes.
			if(Session.getInstance().getmDownloadManager().isHistoryItem(sf)){
			    if( mPageEnum == PageEnum.myUpLoad){
			        MobclickAgent.onEvent(mContext,
			            UmengEvents.EVENT_SAVEFILE_31);
			    } else {
			        MobclickAgent.onEvent(mContext,
			            UmengEvents.EVENT_SAVEFILE_9);
			    }
				ManagerBean bean = Session.getInstance().getmDownloadManager().getHistoryBean(sf);
				sf.setLocalPath(bean.getItem().getSavePath());
				getListenerDialogFactory()
						.restore(
								sf,
								1);
			} else {
				// 无百度链接且上传未满3小时，或链接不含http://时，提示无法下载
				if((TextUtils.isEmpty(sf.getBaiduUrl()) && System.currentTimeMillis() - sf.getDateTimeMillis() <= 3 *60 * 60 * 1000) || 
						(!TextUtils.isEmpty(sf.getBaiduUrl()) && (sf.getBaiduUrl().indexOf("http://") == -1))){
					Toast.makeText(mContext, R.string.mzw_download_error2, Toast.LENGTH_SHORT).show();
					return;
				}
				if(mPageEnum ==  PageEnum.myUpLoad){
					MobclickAgent.onEvent(mContext,
							UmengEvents.EVENT_SAVEFILE_30);
				 } else {
					MobclickAgent.onEvent(mContext,
							UmengEvents.EVENT_SAVEFILE_8);
				}
				ManagerBean bean = Session.getInstance().getmDownloadManager().getHistoryBean(sf);
				// If the manager reports the item as existing, its history record is deleted
				// before start is called.
				if (Session.getInstance().getmDownloadManager().isExists(sf)) {
					Session.getInstance().getmDownloadManager().deleteHistory(bean);
				}
				Session.getInstance().getmDownloadManager().start(sf);
			}
			break;
		case R.id.public_delete:
			// The entry stored by getView for this position keeps this unboxing from failing. Each
			// tap flips the stored value and the checkbox image together.
			if(getChecker().get(viewHolder.position)){
				viewHolder.deleteCk.setImageResource(R.drawable.public_checkbox_uncheck);
				getChecker().put(viewHolder.position, false);
			} else {
				viewHolder.deleteCk.setImageResource(R.drawable.public_checkbox_check);
				getChecker().put(viewHolder.position, true);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Estimates how many screen widths the text spans: the text is measured with a Paint at the
	 * view's text size, divided by the screen width and rounded. For example, 1500 px of text on a
	 * 1080 px screen gives 1.39, which rounds to 1.
	 */
	private int getTextViewLine(TextView tv){
		Paint mPaint = new Paint();
		mPaint.setTextSize(tv.getTextSize());
		float len = mPaint.measureText(tv.getText().toString());
		int width = UIUtil.getInstance().getmScreenWidth();
		return Math.round(len / width);
	}
	
}
