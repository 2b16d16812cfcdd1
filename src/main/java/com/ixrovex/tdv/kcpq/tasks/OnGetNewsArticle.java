/*
 * Callback through which a news fetch delivers its resulting News.
 */
package com.ixrovex.tdv.kcpq.tasks;

import com.ixrovex.tdv.kcpq.model.News;

public interface OnGetNewsArticle {

    public void onGetNewsDone(News news);

}
