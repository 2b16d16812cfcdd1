/*
 * Groups a list of News items with a sequence token, both public and mutable.
 */
package com.ixrovex.tdv.kcpq.httpclient;

import com.ixrovex.tdv.kcpq.model.News;

import java.util.ArrayList;

public class TDVRefreshNews {
    public ArrayList<News> newsArrayList = new ArrayList<News>();
    public String sequenceToken;
}
