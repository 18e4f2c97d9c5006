// Stand-in for the PLM server: a modeler session on a context.
package com.dassault_systemes.vplm.modeler;

import com.dassault_systemes.vplm.modeler.interfaces.IPLMCoreExpand;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler;

import matrix.db.Context;

public class PLMCoreModelerSession {

	public final Context context;

	private PLMCoreModelerSession(Context context) {
		this.context = context;
	}

	public static PLMCoreModelerSession getPLMCoreModelerSessionFromContext(Context context) {
		return new PLMCoreModelerSession(context);
	}

	/** The stand-in's session is usable as soon as it is made. */
	public void openSession() {
	}

	public Object getModeler(String className) throws VPLMIntegException {
		if (className.equals("com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler"))
			return new PLMxIntegUtilityModeler(this);
		if (className.equals("com.dassault_systemes.vplm.productAuthoring.implementation.VPLMProductAuthoring"))
			return new IPLMCoreExpand(this);
		throw new VPLMIntegException("No modeler " + className);
	}
}
