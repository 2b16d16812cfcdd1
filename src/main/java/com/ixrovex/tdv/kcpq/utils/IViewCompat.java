/*
 * Package-private contract for shifting a ViewGroup's children along one axis by a given offset.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.view.ViewGroup;

interface IViewCompat {

    void offsetChildrenTopAndBottom(ViewGroup viewGroup, int offset);

    void offsetChildrenLeftAndRight(ViewGroup viewGroup, int offset);

}
