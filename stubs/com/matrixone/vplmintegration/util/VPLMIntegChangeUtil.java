// Stand-in for the PLM server: tells whether a part is under change control.
package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import matrix.db.Context;

public class VPLMIntegChangeUtil {

	public static boolean isChangeControl(Context context, VPLMBusObject part) throws VPLMIntegException {
		return part != null && part.matchWithInterfaces("Change Control");
	}
}
