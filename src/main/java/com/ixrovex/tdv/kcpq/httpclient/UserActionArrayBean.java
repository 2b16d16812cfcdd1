/*
 * Wraps the list of user actions that Gson serialises as the recordUserAction request body.
 */
package com.ixrovex.tdv.kcpq.httpclient;

import java.util.ArrayList;

/**
 * Parameters for request 'recordUserAction'
 */
public class UserActionArrayBean {
    public ArrayList<UserActionBean> userActions = new ArrayList<UserActionBean>();
}
