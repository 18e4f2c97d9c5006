// Stand-in for the PLM server: settings read from the context's MQL environment variables.
package com.matrixone.vplmintegrationitf.util;

import matrix.db.Context;

public class VPLMIntegrationEnvVariable {

	private static boolean isTrue(Context context, String name) {
		return "true".equalsIgnoreCase(context.env.get(name));
	}

	public static boolean isJPOunitTestModeActiveForActionTrigger(Context context) {
		return isTrue(context, "VPLMInteg-JPOUnitTestModeForActionTrigger");
	}

	public static boolean isResolvedEBOMActivate(Context context) {
		return isTrue(context, "VPLMInteg-ResolvedEBOM");
	}

	public static boolean isDisconnectBeforeDelete(Context context) {
		return isTrue(context, "VPLMInteg-DisconnectBeforeDelete");
	}
}
