/*
 * Supplies the fixed XML prolog and opening lt-mobile root element used by listener-tracking
 * request bodies.
 */
package com.ixrovex.tdv.kcpq.httpclient;

public class ListenerRequestsHelper {
	
	
	/**
	 * The root is left open: callers append their content and the closing tag, as buildPostBody
	 * does.
	 */
	public static String staticTagsBuilder(){
		
		StringBuilder bodyBuilder = new StringBuilder();
		//compose the static tags for the post body
		bodyBuilder.append("<?xml version=");
		bodyBuilder.append("\"1.0\"");
		bodyBuilder.append(" encoding=");
		bodyBuilder.append("\"UTF-8\"");
		bodyBuilder.append("?>");
		bodyBuilder.append("<lt-mobile xmlns=");
		bodyBuilder.append("\"http://schemas.tritondigital.com/lt-mobile-1.0\"");
		bodyBuilder.append(" xmlns-xsi=");
		bodyBuilder.append("\"http://www.w3.org/2001/XMLSchema-instance\"");
		bodyBuilder.append(">");
		
		return bodyBuilder.toString();
	}
	

}
