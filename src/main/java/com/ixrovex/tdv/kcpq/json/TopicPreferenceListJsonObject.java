/*
 * A list of topic preferences paired with a type string.
 */
package com.ixrovex.tdv.kcpq.json;

import java.util.List;

public class TopicPreferenceListJsonObject {
    public List<TopicPreferenceJsonObject> topicsList;
    public String type;
}
