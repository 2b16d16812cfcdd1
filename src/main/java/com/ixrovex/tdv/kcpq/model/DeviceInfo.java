/*
 * Model-layer name for the device-info JSON type, adding nothing to it.
 */
package com.ixrovex.tdv.kcpq.model;

import com.ixrovex.tdv.kcpq.json.DeviceInfoJsonObject;

public class DeviceInfo extends DeviceInfoJsonObject {
	
	public DeviceInfo() {
		super();
	}
}
