// Stand-in for the PLM server: prints trace lines to standard error.
package com.matrixone.vplmintegration.util;

import matrix.db.Context;

public class VPLMIntegTraceUtil {

	public static void trace(Context context, String line) {
		System.err.println("[trace] " + line);
	}

	public static void traceMethodCall(Context context, String caller, String method, boolean... unused) {
		trace(context, caller + " calls " + method);
	}

	public static void traceMethodReturn(Context context, String caller, String method) {
		trace(context, caller + " returns from " + method);
	}
}
