// Stand-in for ImmersionBar (com.gyf.barlibrary): which bar to hide. Not the real library.
package com.gyf.barlibrary;

public enum BarHide {
    FLAG_HIDE_NAVIGATION_BAR
}
