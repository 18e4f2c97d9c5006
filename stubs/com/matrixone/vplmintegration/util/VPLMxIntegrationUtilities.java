// Stand-in for the PLM server: marks a connection for the next synchronization.
package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;

import matrix.db.Context;

public class VPLMxIntegrationUtilities {

	/** Sets the attribute VPLMInteg-MarkedForUpdate, which the next synchronization reads. */
	public static void markForUpdateDuringSync(Context context, VPLMBusConnection connection) throws VPLMIntegException {
		connection.setAttribute("VPLMInteg-MarkedForUpdate", "TRUE");
	}
}
