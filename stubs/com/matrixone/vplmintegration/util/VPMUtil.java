// Stand-in for the PLM server: PLMIDs and questions on VPM references and parts.
package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class VPMUtil {

	/** A PLMID is this prefix and a physicalid. */
	public static final String PLMID_PREFIX = "PLMID:";

	public static String getPhysicalIdFromPLMID(String plmid) {
		return plmid.substring(PLMID_PREFIX.length());
	}

	/** A reference entity for each PLMID that names an entity. */
	public static Map<String, PLMxReferenceEntity> loadVPLMEntities(PLMCoreModelerSession session, List<String> plmids) {
		Map<String, PLMxReferenceEntity> entities = new HashMap<String, PLMxReferenceEntity>();
		for (String plmid : plmids)
			if (session.context.find(getPhysicalIdFromPLMID(plmid)) != null)
				entities.put(plmid, new PLMxReferenceEntity(plmid));
		return entities;
	}

	public static boolean isVPMControlledObject(Context context, VPLMBusObject object) throws VPLMIntegException {
		return "TRUE".equalsIgnoreCase(object.getSelectableValue("attribute[PLMReference.V_isVPLMControlled]"));
	}

	public static boolean isPartConfiguredWithPUEECOSyncEnv(Context context, VPLMBusObject part) throws VPLMIntegException {
		return part != null && part.matchWithInterfaces("Configured Part");
	}
}
