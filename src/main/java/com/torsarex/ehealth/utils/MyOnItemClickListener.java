/*
 * Callback reporting a clicked item's view together with its checked state.
 */
package com.torsarex.ehealth.utils;

import android.view.View;

public interface MyOnItemClickListener {

    void onItemClick(View view, boolean isChecked);
}
