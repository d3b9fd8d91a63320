/*
 * A manual test screen for GameDataDao. It binds buttons, a text box and an output text field by
 * annotation, then sets up a dao for the game-data dictionary path and a listener that prints load
 * results. Each button sets the dao's data time from a fixed value, the current time or the typed
 * text, then calls first(true). setContentView must come before parse so the annotated ids
 * resolve, and test2 must follow parse because it uses the bound views.
 */
package com.jaldara.gamehelper.clean.test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldara.gamehelper.clean.dao.GameDataDao;
import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.gamehelper.clean.utils.GameDataDicUtils;
import com.jaldara.lib.utils.constants.Paths;
import com.jaldara.lib.view.annotation.ViewInject;
import com.jaldara.lib.view.annotation.ViewInjectable;
import com.jaldara.lib.view.annotation.parser.impl.AnnotationViewParser;
import com.jaldara.libs.dao.R;

import java.util.List;

public class TestActivity extends Activity implements ViewInjectable {

	@ViewInject(id = com.kkinstaller.helper.R.id.layout)
	View layout;

	@ViewInject(id = com.kkinstaller.helper.R.id.content1)
	View content;

	@ViewInject(id = R.id.button1, clickMethod = "onBtnClick")
	Button btn1;

	@ViewInject(id = R.id.button2, clickMethod = "onBtnClick")
	Button btn2;

	@ViewInject(id = R.id.button3, clickMethod = "onBtnClick")
	Button btn3;

	@ViewInject(id = R.id.button4, clickMethod = "onBtnClick")
	Button btn4;

	@ViewInject(id = com.kkinstaller.helper.R.id.ctxt)
	TextView ctxt;

	@ViewInject(id = com.kkinstaller.helper.R.id.editText1)
	EditText edit;

	private GameDataDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.kkinstaller.helper.R.layout.test);
		new AnnotationViewParser().parse(this);
		test2();
	}

	private void test2() {
		// The dao gets null as its first argument and a path under PATH_PREFIX_GENERAL.
		dao = new GameDataDao(null, Paths.PATH_PREFIX_GENERAL
				+ "/mzwhelper/mzw_game_data_dic.php");
		dao.setApiLevel(1);
		btn1.setText("数据库初始化（第一次使用）");
		btn2.setText("Before初始化");
		btn3.setText("当前时间");
		// The default text uses the format that button 4 parses through getTimeStamp.
		edit.setText("2013-06-06 12:12:00");
		dao.setLoadListener(new GameDataDao.ItemLoadListener() {
			@Override
			public void onLoadStart() {
				ctxt.setText("开始加载");
			}

			@Override
			public void onLoaded(List<GameDataDicItem> data) {
				StringBuilder sb = new StringBuilder();
				int i = 0;
				// Each loaded item's title goes on its own line, replacing the earlier status
				// text.
				for (GameDataDicItem item : data) {
					sb.append(data.get(i).getTitle());
					sb.append("\n");
					i++;
				}
				ctxt.setText(sb.toString());

			}

			@Override
			public void onLoadError() {
				ctxt.setText("加载出错");
			}

			@Override
			public void onLoadEmpty() {
				ctxt.setText("empty");
			}
		});
	}

	private void test1() {

	}

	protected void onBtnClick(View v) {
		// Any button swaps the button area for the result area before the load starts.
		layout.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);
		switch (v.getId()) {
		case R.id.button1:
			dao.setDatatime(GameDataDicUtils
					.getTimeStamp("2013-05-28 13:46:15"));
			dao.first(true);
			break;
		case R.id.button2:
			dao.setDatatime(GameDataDicUtils
					.getTimeStamp("1970-01-01 08:00:00"));
			dao.first(true);
			break;
		case R.id.button3:
			// Uses the current time in milliseconds directly, with no parsing.
			dao.setDatatime(System.currentTimeMillis());
			dao.first(true);
			break;
		case R.id.button4:
			dao.setDatatime(GameDataDicUtils.getTimeStamp(edit.getText()
					.toString()));
			dao.first(true);
			break;
		}

	}

	@Override
	public View findView(int id) {
		return findViewById(id);
	}

	@Override
	public Context getContext() {
		return this;
	}

}
