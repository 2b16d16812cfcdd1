package com.ixrovex.tdv.kcpq.utils;

import android.view.ViewGroup;

/**
 * Hooks for shifting every child of a ViewGroup by the given amount, vertically or horizontally.
 */
interface IViewCompat {

    void offsetChildrenTopAndBottom(ViewGroup paramViewGroup, int paramInt);

    void offsetChildrenLeftAndRight(ViewGroup paramViewGroup, int paramInt);

}
