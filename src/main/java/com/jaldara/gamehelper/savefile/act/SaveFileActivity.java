/*
 * Home screen of the save-file feature, offering backup, restore and a search panel over a stack
 * of fragments. The search panel lists past search words loaded from a file under the data
 * directory. When there are none, it falls back to recommended words from an online config value
 * or to six string resources. Typing filters the history. A list click, Enter or the search button
 * runs search, which moves the word to the front of the history, saves it asynchronously and swaps
 * in a SearchFragment. Back handling either closes the search panel or walks currentFragment back
 * along its getPrevious chain, and finishes the activity when nothing is left.
 */
package com.jaldara.gamehelper.savefile.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.LocalData;
import com.jaldara.gamehelper.savefile.ControllerFactory;
import com.jaldara.gamehelper.savefile.Session;
import com.jaldara.gamehelper.savefile.fragment.IndexFragment;
import com.jaldara.gamehelper.savefile.fragment.SearchFragment;
import com.jaldara.gamehelper.savefile.fragment.ShareFragmentV2;
import com.jaldara.gamehelper.utils.UmengEvents;
import com.jaldara.lib.manager.dir.DirType;
import com.jaldara.lib.utils.CommonUtil;
import com.jaldara.lib.view.annotation.ViewInject;
import com.jaldara.lib.view.fragment.AbstractFragmentActivity;
import com.jaldara.lib.view.fragment.AbstractLevelFragment;
import com.nostra13.universalimageloader.utils.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 存档修改首页
 * 首页包括备份，恢复及搜索
 */
public class SaveFileActivity extends AbstractFragmentActivity {
    public static final String TAG = "Activity";
	/**
	 * Config key passed to MobclickAgent.getConfigParams in onCreate; the returned value is stored
	 * in words.
	 */
	public static final String recomment_online = "recomment_savefile".intern();
	@ViewInject(id = R.id.mzw_savefile_index_content,visible = View.VISIBLE)
	public ViewGroup contentGroup;
	
	@ViewInject(id = R.id.mzw_savefile_index_foot_layout)
	public ViewGroup footViewGroup;
	
	@ViewInject(id = R.id.mzw_savefile_edit_layout,visible = View.GONE)
	public ViewGroup editGroup;
	
	
	@ViewInject(id = R.id.mzw_savefile_word_content,visible = View.GONE)
	public ListView wordListView;
	@ViewInject(id = R.id.mzw_savefile_search_edt)
	EditText searchEdit;
	@ViewInject(clickMethod = "clickSearch", id = R.id.mzw_savefile_search_btn)
	View searchBtn;
	@ViewInject(clickMethod = "clickDeleteWord", id = R.id.mzw_savefile_search_delete)
	View deleteWordView;
	
	
	@ViewInject(clickMethod = "clickBackup", id = R.id.mzw_savefile_backup)
	View backView;
	@ViewInject(clickMethod = "clickRestore", id = R.id.mzw_savefile_restore)
	View restoreView;
	
	
	@ViewInject(clickMethod = "clickBack", id = R.id.mzw_savefile_back_btn, textId = R.string.mzw_savefile_title)
	public TextView backBtn;
	
	/**
	 * Built over wordItems itself, so the code refills that list in place and calls
	 * notifyDataSetChanged instead of creating a new adapter.
	 */
	ArrayAdapter<String> historyAdapter;
	/**
	 * Rows shown in the search panel: the saved history, the recommended words, or the history
	 * filtered by the typed text.
	 */
	List<String>wordItems = new LinkedList<String>();
	LayoutInflater mInflater;
	View footView;
	View headView;
	TextView headTv;
	/**
	 * Search history in order of last use, loaded from and saved to path.
	 */
	LocalData<String,String>localData = new LocalData.DefaultLocalData();
	/**
	 * History file, the data directory plus "localword"; set in onCreate before initHistoryLv
	 * reads it.
	 */
	public String path;
	int i;
	/**
	 * Recommended words from the online config, separated by '|'; null or empty when none came
	 * back.
	 */
	public String words; 
	
	private LayoutInflater getInflater(){
		if(mInflater==null)mInflater = LayoutInflater.from(this);
		return mInflater;
	}
	
	/**
	 * Builds the recommended list: words "a|b|c" gives [a, b, c], and the pipe is escaped because
	 * split takes a regular expression. If words is null or empty, or nothing was added, the six
	 * built-in string resources are used instead.
	 */
	private List<String>reCommentLv(){
		List<String>mList = new ArrayList<String>();
		if(!TextUtils.isEmpty(words)){
			try{
				String []array = words.split("\\|");
				mList.addAll(Arrays.asList(array));
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
		if(mList.size()==0){
			mList.add(getString(R.string.mzw_search_word1));		
		    mList.add(getString(R.string.mzw_search_word2));
		    mList.add(getString(R.string.mzw_search_word3));
		    mList.add(getString(R.string.mzw_search_word4));
		    mList.add(getString(R.string.mzw_search_word5));
		    mList.add(getString(R.string.mzw_search_word6));
		}
	    
		return mList;
	}
	
	/**
	 * Header and footer are added before setAdapter, which older platform versions require; the
	 * footer acts as a clear-history button and is hidden while the list is empty.
	 */
	private void initHistoryLv(){
		headView = getInflater().inflate(R.layout.item_search_history_head, null);
		headTv = (TextView) headView.findViewById(R.id.savefile_comment_words);
		footView = getInflater().inflate(R.layout.item_search_history_foot, null);
		wordItems.addAll(localData.load(path));
		historyAdapter = new ArrayAdapter<String>(this, R.layout.item_search_history,
				R.id.mzw_savefile_search_history_text,wordItems);
		wordListView.addHeaderView(headView);
		wordListView.addFooterView(footView);
		wordListView.setAdapter(historyAdapter);
         
		
		if(historyAdapter.getCount()==0){
			footView.setVisibility(View.INVISIBLE);
		}
		
		wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The header row carries no data item, so its position yields null here and falls
				// into the empty-key toast, as does an empty entry such as the middle of "a||b".
				String searchKey = (String) parent.getAdapter().getItem(position);
				if (TextUtils.isEmpty(searchKey)) {
					Toast.makeText(SaveFileActivity.this,
							R.string.savefile_warn_empty,
							Toast.LENGTH_SHORT).show();
				} else {
					MobclickAgent.onEvent(SaveFileActivity.this, UmengEvents.EVENT_SAVEFILE_5);
					
					search(searchKey);
				}
			}
		});
		
		footView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SaveFileActivity.this, UmengEvents.EVENT_SAVEFILE_6);
				// Clearing the history swaps the list to recommended words and hides the footer,
				// since nothing is left to clear; the now empty history is then written back to
				// path.
				wordItems.clear();
				localData.clear();
				wordItems.addAll(reCommentLv());
				headTv.setText(R.string.mzw_search_comment);
				historyAdapter.notifyDataSetChanged();
				footView.setVisibility(View.INVISIBLE);
				
				localData.asyncSave(path);
			}
		});
		
		
		
	}
	
	/**
	 * Opens the backup screen as a ShareFragmentV2 chained after the current fragment.
	 */
	void clickBackup(View view){
		MobclickAgent.onEvent(this, UmengEvents.EVENT_SAVEFILE_18);
		ShareFragmentV2 fragment = new ShareFragmentV2(currentFragment, getRootContentId(), this);
		replace(fragment);
	}
	
	/**
	 * Restore runs as a separate activity, not as a fragment in this stack.
	 */
	void clickRestore(View view){
		MobclickAgent.onEvent(this, UmengEvents.EVENT_SAVEFILE_25);
		CommonUtil.startActivity(this,SaveFileManagerV2Activity.class);
	}
	
	
	/**
	 * Two-step button: when the search panel is hidden, a press opens it, focuses the input, shows
	 * the keyboard and fills the list. A press while it is shown searches the trimmed text, or
	 * shows a toast if that text is empty.
	 */
	void clickSearch(View view) {
		MobclickAgent.onEvent(this, UmengEvents.EVENT_SAVEFILE_2);
		if(wordListView.isShown()){
		String searchKey = searchEdit.getText().toString().trim();
		if (TextUtils.isEmpty(searchKey)) {
			Toast.makeText(this, R.string.savefile_warn_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			MobclickAgent.onEvent(this, UmengEvents.EVENT_SAVEFILE_4);
			
			search(searchKey);
		}
		}else{
			wordListView.setVisibility(View.VISIBLE);
			editGroup.setVisibility(View.VISIBLE);
			contentGroup.setVisibility(View.GONE);
			backBtn.setText(R.string.mzw_empty);
			searchEdit.requestFocus();
			CommonUtil.showSoftInput(this);
			loadLocalAdapter();
		}

	}
	
	/**
	 * Removing before inserting at index 0 keeps a single copy of each word, so repeating a search
	 * moves it to the top: history [x, y] with key y becomes [y, x].
	 */
	public void search(String searchKey) {
		localData.remove(searchKey);
		localData.insert(0, searchKey);
		localData.asyncSave(path);
		headTv.setText(R.string.mzw_search_history);
		SearchFragment fragment = new SearchFragment(currentFragment,
				getRootContentId(), this, searchKey);
		replace(fragment);
		backBtn.setText(getString(R.string.savefile_search, searchKey));
		searchEdit.setText(R.string.savefile_empty);
		CommonUtil.hideSoftInputFromActivity(this);
	}
	
	
	

	void clickBack(View view) {
		clickBack();
	}
	
	/**
	 * Click handler for the clear button beside the input; it resets the input text.
	 */
	void clickDeleteWord(View view){
		searchEdit.setText(R.string.savefile_empty);
		
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Session is initialized first because the path below is read through
		// Session.getInstance().
		Session.initSession(this);
		words = MobclickAgent.getConfigParams(this, recomment_online);
		
		ControllerFactory.getInstance();		//初始化控制器
		super.onCreate(savedInstanceState);
		// Must be set before initHistoryLv, which loads the saved history from this file.
		path = Session.getInstance().getmDirectoryManager().getDirPath(DirType.DATA)+File.separator+"localword";
		initHistoryLv();
		searchEdit.addTextChangedListener(new SearchWatcher());
		searchEdit.setOnKeyListener(new SearchOnkeyListener());
		
		
		Log.d(TAG,"onCreate"+savedInstanceState);
	}

	@Override
	public int getRootContentId() {
		return R.id.mzw_savefile_index_content;
	}

	@Override
	public int getViewLayoutId() {
		return R.layout.act_savefile_index;
	}

	@Override
	protected void initFragment() {
		// Root of the fragment stack, created with no previous fragment.
		IndexFragment indexFragment = new IndexFragment(null,R.id.mzw_savefile_index_content, this);
		add(indexFragment);
	}

	@Override
	protected void finishActivity() {
		super.finishActivity();
		finish();
	}

	/**
	 * Title-bar back. With the search panel open, it only closes the panel. Otherwise a
	 * ShareFragmentV2 defers to onBackPressed. Any other fragment walks the getPrevious chain,
	 * setting currentFragment to each non-index fragment it passes, until it reaches an
	 * IndexFragment, which is shown again, or null, which finishes the activity.
	 */
	public void clickBack() {
		if(wordListView.isShown()){
			wordListView.setVisibility(View.GONE);
			contentGroup.setVisibility(View.VISIBLE);
			editGroup.setVisibility(View.GONE);
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setText(R.string.mzw_savefile_title);
			CommonUtil.hideSoftInputFromActivity(this);
		}else{

			if (currentFragment == null) {
				initFragment();
			}else if(currentFragment != null && currentFragment instanceof ShareFragmentV2) {
				onBackPressed();
			}else {
				// With a chain of IndexFragment, A, B and B current, currentFragment becomes A and
				// the loop stops at the IndexFragment, which then replaces it.
				AbstractLevelFragment fragment = currentFragment;
				while (true) {
					fragment = fragment.getPrevious();
					if (fragment!=null && !(fragment instanceof IndexFragment)) {
						currentFragment = fragment;
					} else {
						break;
					}
				}
				if(fragment==null)finishActivity();
				if (fragment instanceof IndexFragment) {	
					
					  replace(fragment);
					  backBtn.setText(R.string.savefile);
					  footViewGroup.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Steps back exactly one fragment. The title follows the previous fragment's type: its search
	 * word for a SearchFragment, the backup title for a ShareFragmentV2, and the home title with
	 * the footer shown otherwise.
	 */
	@Override
	public void onBackPressed() {
		if(wordListView.isShown()){
			wordListView.setVisibility(View.GONE);
			contentGroup.setVisibility(View.VISIBLE);
			editGroup.setVisibility(View.GONE);
			CommonUtil.hideSoftInputFromActivity(this);
		}else{
			if (currentFragment == null) {
				initFragment();
			} else {
				AbstractLevelFragment fragment = currentFragment.getPrevious();
				if (fragment == null) {
					finishActivity();
				} else {
					boolean isMatch = true;
					if(fragment instanceof SearchFragment){
						isMatch = false;
						backBtn.setText(getString(R.string.savefile_search,((SearchFragment)fragment).getWord()));
					}else if(fragment instanceof ShareFragmentV2){
						isMatch = false;
						backBtn.setText(R.string.savefile_backup);
					}
					if(isMatch){
						backBtn.setText(R.string.savefile);
						footViewGroup.setVisibility(View.VISIBLE);
					}
					// The current fragment is removed explicitly before the previous one is shown;
					// commitAllowingStateLoss lets this go through even after state has been
					// saved.
					FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
					trans.remove(currentFragment);
					trans.commitAllowingStateLoss();
					replace(fragment);
				}
			}
		}
		}

	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        try{
        	if(currentFragment!=null)outState.putInt("rootId", currentFragment.getRootId());
        }catch(Throwable e){
        	e.printStackTrace();
        }
	}
	
	/**
	 * View for empty input. It shows the saved history with the clear footer, or, when there is no
	 * history, the recommended words with the footer hidden; the clear-text button is hidden in
	 * both cases.
	 */
	private void loadLocalAdapter(){
		deleteWordView.setVisibility(View.GONE);
		wordItems.clear();
		wordItems.addAll(localData.getList());
		if(wordItems.size()>0){
			headTv.setText(R.string.mzw_search_history);
			footView.setVisibility(View.VISIBLE);
		}else{
			headTv.setText(R.string.mzw_search_comment);
			wordItems.addAll(reCommentLv());
			footView.setVisibility(View.INVISIBLE);
		}
		historyAdapter.notifyDataSetChanged();
	}
	
	/**
	 * View for typed text: keeps the history entries that contain word, case-sensitively, so "sa"
	 * keeps "save" but not "Save". The footer is hidden, so clearing is not offered on a filtered
	 * list.
	 */
	private void updateAdapter(String word){
		footView.setVisibility(View.INVISIBLE);
		deleteWordView.setVisibility(View.VISIBLE);
		wordItems.clear();
		for(String data : localData.getList()){
			if(data.indexOf(word)!=-1){
				wordItems.add(data);
			}
		}
		historyAdapter.notifyDataSetChanged();
	}
	

	
	/**
	 * Refreshes the list on every edit using the trimmed text, so input of only spaces counts as
	 * empty.
	 */
	private class SearchWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			String word = searchEdit.getText().toString().trim();
			if(TextUtils.isEmpty(word)){
				loadLocalAdapter();
			}else{
				updateAdapter(word);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	
	/**
	 * Enter is always consumed, but only non-blank text is searched. Back is consumed only while
	 * the edit group is visible: it closes the panel and restores the title for an index or search
	 * fragment. Other keys are left to default handling.
	 */
	private class SearchOnkeyListener implements View.OnKeyListener{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean flag = false;
			//查询按钮 
			if (keyCode == KeyEvent.KEYCODE_ENTER) {  
				String searchKey = searchEdit.getText().toString().trim();
				if (TextUtils.isEmpty(searchKey)) {
				}else{
					search(searchKey);
					CommonUtil.hideSoftInputFromActivity(SaveFileActivity.this);
				}
				flag = true;
		    //返回按钮
			}else if(keyCode == KeyEvent.KEYCODE_BACK&&editGroup.isShown()){
				editGroup.setVisibility(View.GONE);
				wordListView.setVisibility(View.GONE);
				contentGroup.setVisibility(View.VISIBLE);
				backBtn.setVisibility(View.VISIBLE);
				if (currentFragment instanceof IndexFragment) {	
					backBtn.setText(R.string.mzw_savefile_title);
				}else if (currentFragment instanceof SearchFragment) {
					backBtn.setText(getString(R.string.savefile_search, ((SearchFragment)currentFragment).getWord()));
				}
				flag = true;
			}
			return flag;
		}
		
	}
	
	
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG,"onDestroy");
		// Clears image animations held by the image loader utility when the screen is destroyed.
		ImageUtil.clearAllAnimation();
		super.onDestroy();
		
	}

	@Override
	protected void onPause() {
		Log.d(TAG,"onPause");
		super.onPause();
		// Analytics pause call, paired with the resume call in onResume.
		MobclickAgent.onPause(this);
		
	}

	@Override
	protected void onPostResume() {
		Log.d(TAG,"onPostResume");
		super.onPostResume();
		
		
	}

	@Override
	protected void onResume() {
		Log.d(TAG,"onResume");
		super.onResume();
		MobclickAgent.onResume(this);
		
	}

	@Override
	protected void onResumeFragments() {
		Log.d(TAG,"onResumeFragments");
		super.onResumeFragments();
		
		
	}

	@Override
	protected void onStart() {
		Log.d(TAG,"onStart");
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		Log.d(TAG,"onStop");
		super.onStop();
				
	}
}
