/*
 * Holds the preference key for the stored MQX list and the default name for a fresh instance.
 */
package com.elnerix.mqx.installation.manager.model;

public class MqxInstallationManagerConstants {
	public final static String MQXS_LIST = "com.elnerix.mqx.installation.manager.MQXS_LIST";
	public final static String FRESH_MQX_DEFAULT_NAME = "MQX X.Y.Z";
}
