/*
 * Receives share and download taps for one video entry from list rows.
 */
package com.gardarex.interfaces;

import com.gardarex.model.GetHomeVideoModel;

public interface OnDetailVideoClickListener {
    void onDownloadClickListener(GetHomeVideoModel.Data video, int position);

    void onShareClickListener(GetHomeVideoModel.Data video);
}
