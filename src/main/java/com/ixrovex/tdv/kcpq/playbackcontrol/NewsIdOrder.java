/*
 * Value holder that pairs a news id with an order number and adds a combined flag and a file name.
 * Equality and hashCode use only newsId and newsOrder, so two objects that differ only in
 * hasCombined or fileName count as duplicates in hash-based collections.
 */
package com.ixrovex.tdv.kcpq.playbackcontrol;

public class NewsIdOrder {
    public String newsId;
    public long newsOrder;

    public boolean hasCombined;

    public String fileName;

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsIdOrder that = (NewsIdOrder) o;

        if (newsOrder != that.newsOrder) return false;
        if (newsId != null ? !newsId.equals(that.newsId) : that.newsId != null) return false;

        return true;
    }

    public int hashCode() {
        int result = newsId != null ? newsId.hashCode() : 0;
        result = 31 * result + (int) (newsOrder ^ (newsOrder >>> 32));
        return result;
    }
}
