/*
 * Turns one user action into JSON and appends it to the application's in-memory action array,
 * where it stays until resetRecordUserActionArray swaps in an empty one.
 */
package com.ixrovex.tdv.kcpq.httpclient;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.json.UserActionJson;

/**
 * Queues a user action; RecordUserActionRequest.sendToServer sends the queue.
 */
public class CreateUserActionRequest {

    public static void createActionRequest(String userId, String itemId, String itemType, String actionType,
                                           String actionValue, long timeStamp) {
        // Needs the application to exist already, since getInstance is null before onCreate.
        NewsPlayApplication.getInstance().getRecordUserActionArray().put(
                new UserActionJson(userId, itemId, itemType, actionType, actionValue, timeStamp).toJson());
    }
}
