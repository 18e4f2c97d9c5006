// Stand-in for the PLM server: questions and changes on the user and application of a session.
package com.matrixone.vplmintegration.util;

import matrix.db.Context;

public class VPLMIntegSessionUtils {

	public static final String SUPER_USER = "superuser";
	/** Set by the server's part for a call from a web application. */
	public static boolean callFromWebApplication = false;

	public static void pushContextSuperUser(Context context) {
		context.pushedUsers.push(new String[] { context.getUser(), context.getPassword() });
		context.resetContext(SUPER_USER, "", context.getVault());
	}

	public static void popContext(Context context) {
		String[] user = context.pushedUsers.pop();
		context.resetContext(user[0], user[1], context.getVault());
	}

	public static void setContextApplication(Context context, String application) {
		context.resetContext(context.getUser(), context.getPassword(), context.getVault(), application);
	}

	public static boolean isContextApplicationVPLM(Context context) {
		return "VPLM".equalsIgnoreCase(context.getApplication());
	}

	/** True when the custom data VPLMInteg-Synchronizing is "true". */
	public static boolean isSynchronizing(Context context) {
		return "true".equalsIgnoreCase(context.getCustomData("VPLMInteg-Synchronizing"));
	}

	public static boolean isCallFromWebApplication() {
		return callFromWebApplication;
	}
}
