/*
 * One user action with all fields as strings, serialised by Gson under these field names.
 */
package com.ixrovex.tdv.kcpq.httpclient;

public class UserActionBean {
    public String userId;
    public String itemId;
    public String itemType;
    public String actionType;
    public String actionValue;
    public String timeStamp;
}
