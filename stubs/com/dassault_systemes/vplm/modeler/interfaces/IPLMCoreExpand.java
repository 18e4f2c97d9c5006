// Stand-in for the PLM server: the product authoring modeler, which expands a reference.
package com.dassault_systemes.vplm.modeler.interfaces;

import com.dassault_systemes.vplm.data.interfaces.IPLMExpandFilter;
import com.dassault_systemes.vplm.data.interfaces.IPLMxExpandNode;
import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;

public class IPLMCoreExpand {

	public static class Result {
		private final IPLMxExpandNode root;

		Result(IPLMxExpandNode root) {
			this.root = root;
		}

		public IPLMxExpandNode getRoot() {
			return root;
		}
	}

	private final PLMCoreModelerSession session;

	public IPLMCoreExpand(PLMCoreModelerSession session) {
		this.session = session;
	}

	/**
	 * Traces the expand query with the filters' clauses and gives the reference's VPM instances
	 * as children of the root; the stand-in does not evaluate the filters nor go deeper.
	 */
	public Result expand(String plmid, IPLMExpandFilter[] filters, int depth, int mode) throws VPLMIntegException {
		StringBuilder query = new StringBuilder("EXPAND " + plmid);
		for (IPLMExpandFilter filter : filters)
			query.append(filter.toPLMQLFormat(null));
		VPLMIntegTraceUtil.trace(session.context, query.toString());
		VPLMBusObject reference = new VPLMBusObject(session.context, new PLMxReferenceEntity(plmid));
		IPLMxExpandNode root = new IPLMxExpandNode(null, reference);
		for (VPLMBusConnection instance : reference.getOutgoingConnections(PLMxIntegUtilityModeler.INSTANCE_TYPE, null))
			root.children.add(new IPLMxExpandNode(instance.getIdForVPM(session), instance.getForesideObject()));
		return new Result(root);
	}
}
