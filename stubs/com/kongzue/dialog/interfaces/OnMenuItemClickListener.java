// Stand-in for Kongzue DialogV3 (com.kongzue.dialog): a bottom menu row tap. Not the real library.
package com.kongzue.dialog.interfaces;

public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}
