// Stand-in for the PLM server: the integration utility modeler.
package com.matrixone.vplmintegration.modeler;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplm.modeler.entity.PLMxSemanticRelation;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegration.util.VPMUtil;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.Context.Entity;

public class PLMxIntegUtilityModeler {

	/** The type of the connections that are VPM instances. */
	public static final String INSTANCE_TYPE = "VPMInstance";

	public static class ConnectionSet {
		private final PLMxSemanticRelation[] relations;

		ConnectionSet(PLMxSemanticRelation[] relations) {
			this.relations = relations;
		}

		public PLMxSemanticRelation[] getRelations() {
			return relations;
		}
	}

	private final PLMCoreModelerSession session;

	public PLMxIntegUtilityModeler(PLMCoreModelerSession session) {
		this.session = session;
	}

	/** One set, with a relation for each connection leaving the reference: its type and its to end. */
	public ConnectionSet[] getConnections(PLMxReferenceEntity reference) throws VPLMIntegException {
		List<PLMxSemanticRelation> relations = new ArrayList<PLMxSemanticRelation>();
		for (VPLMBusConnection c : new VPLMBusObject(session.context, reference).getOutgoingConnections(null, null))
			relations.add(new PLMxSemanticRelation(c.getBasicTypeName(),
					new PLMxReferenceEntity[] { new PLMxReferenceEntity(c.getForesideObject().getIdForVPM(session)) }));
		return new ConnectionSet[] { new ConnectionSet(relations.toArray(new PLMxSemanticRelation[0])) };
	}

	public boolean isPLMInstanceType(Context context, String plmid) {
		Entity e = context.find(VPMUtil.getPhysicalIdFromPLMID(plmid));
		return e != null && e.from != null && e.type.equals(INSTANCE_TYPE);
	}
}
