package com.jaldara.gamehelper.utils;

import android.view.View;

import com.jaldara.lib.datainterface.dao.AbstractItemDao;
import com.jaldara.lib.view.common.DataView;

public class DataLayoutUtil {

    /**
     * Gives a list's DataView the shared loading, error, server error, empty and content views;
     * retry clears the dao's rows and loads the first page again.
     */
    public static void initHttpDataLayout(DataView dataView, final AbstractItemDao<?> dao) {
        // The ids come from the dao library's resources, so the DataView's layout must contain
        // views with these ids.
        dataView.setLoadingid(com.jaldara.libs.dao.R.id.mzw_data_loading);
        dataView.setErrorId(com.jaldara.libs.dao.R.id.mzw_data_error);
        dataView.setServerErrorId(com.jaldara.libs.dao.R.id.mzw_data_server_error);
        dataView.setEmptyid(com.jaldara.libs.dao.R.id.mzw_data_empty);
        dataView.setDataId(com.jaldara.libs.dao.R.id.mzw_data_content);
        dataView.setShowRetry(true);
        dataView.setRetryOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so the reload does not add to the rows already held.
                dao.clear();
                dao.first(true);
            }
        });
    }
}
