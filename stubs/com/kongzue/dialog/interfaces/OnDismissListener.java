// Stand-in for Kongzue DialogV3 (com.kongzue.dialog): called when a dialog closes. Not the real library.
package com.kongzue.dialog.interfaces;

public interface OnDismissListener {
    void onDismiss();
}
