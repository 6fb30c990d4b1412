/*
 * Callback for a click, receiving the clicked view and its position.
 */
package com.evsabex.whtsappsaver.Utils;

import android.view.View;

public interface ItemClickListener {

    void itemClicked(View view, int position);

}
