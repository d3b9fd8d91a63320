/*
 * Base activity that answers the install dialog's notify callback with an empty handler, so
 * subclasses can be passed wherever that callback is needed.
 */
package com.jaldara.gamehelper.uninstall;

import android.app.Activity;

import com.jaldara.gamehelper.installer.DialogContentType;
import com.jaldara.gamehelper.installer.InstallDialog;
import com.jaldara.gamehelper.installer.domain.InstallPackage;

public class NotifyCallBackActivity extends Activity implements InstallDialog.InstallNotifyCallBack {

	int i;

	@Override
	public void onNotify(InstallPackage pack, DialogContentType type) {

	}

}
