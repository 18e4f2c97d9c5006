// Stand-in for the PLM server: tells whether the part triggers apply to a part.
package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import matrix.db.Context;

public class MatrixUtil {

	/** True when the part's attribute isVPMVisible is TRUE. */
	public static boolean isPartTriggerNeedToBeExecuted(Context context, VPLMBusObject part, VPLMIntegParamObject parameters)
			throws VPLMIntegException {
		return "TRUE".equalsIgnoreCase(part.getSelectableValue("attribute[isVPMVisible]"));
	}
}
