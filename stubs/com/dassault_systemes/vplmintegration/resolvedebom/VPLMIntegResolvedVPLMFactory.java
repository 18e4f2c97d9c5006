// Stand-in for the PLM server: deletes the resolved product structure of an object.
package com.dassault_systemes.vplmintegration.resolvedebom;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainConstants;

import matrix.db.Context;

public class VPLMIntegResolvedVPLMFactory {

	private PLMCoreModelerSession session;

	public void initialize(PLMCoreModelerSession session) {
		this.session = session;
	}

	/**
	 * For an object with an AssemblyPart Specification connection, deletes the references that
	 * its Part Specification connections reach, with their instances, and answers true.
	 */
	public boolean deleteResolvedProductStructure(Context context, VPLMBusObject object) throws VPLMIntegException {
		if (object.getOutgoingConnections("AssemblyPart Specification", null).isEmpty())
			return false;
		for (VPLMBusConnection specification : object.getOutgoingConnections(DomainConstants.RELATIONSHIP_PART_SPECIFICATION, null))
			specification.getForesideObject().delete();
		return true;
	}
}
