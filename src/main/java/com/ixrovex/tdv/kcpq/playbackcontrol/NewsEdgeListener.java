/*
 * Interface with three no-argument callbacks: toFirst, toEnd and returnBackFromEnd.
 */
package com.ixrovex.tdv.kcpq.playbackcontrol;

public interface NewsEdgeListener {
    public void toFirst();
    public void toEnd();
    public void returnBackFromEnd();
}
