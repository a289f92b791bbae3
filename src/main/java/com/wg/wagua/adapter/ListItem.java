/*
 * Lets each list row build its own view from an adapter's getView arguments.
 */
package com.wg.wagua.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface ListItem {
    View getView(int position, View convertView, ViewGroup parent);
}
