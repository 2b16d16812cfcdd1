/*
 * A list of parsed news items paired with a sequence token.
 */
package com.ixrovex.tdv.kcpq.json;

import java.util.List;

public class NewsListJsonObject {
    public String sequenceToken;
    public List<NewsJsonObject> newsJsonObjectList;
}
