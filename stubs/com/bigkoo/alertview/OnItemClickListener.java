package com.bigkoo.alertview;

/**
 * Stand-in for the AlertView library's item listener: position is the index of the clicked
 * button, -1 for cancel.
 */
public interface OnItemClickListener {

    void onItemClick(Object o, int position);
}
