// Stand-in for the PLM server: the synch parameters object, which names the relations to follow.
package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import matrix.db.Context;
import matrix.db.Context.Entity;

public class VPLMIntegParamObject {

	private final VPLMBusObject object;

	private VPLMIntegParamObject(VPLMBusObject object) {
		this.object = object;
	}

	/** The business object of that type and name. */
	public static VPLMIntegParamObject getInstance(Context context, String type, String name) {
		String id = null;
		for (Entity e : context.db.values())
			if (type.equals(e.type) && name.equals(e.name))
				id = e.id;
		return new VPLMIntegParamObject(new VPLMBusObject(context, id));
	}

	/** The attribute "TYPE.NavigationRelation", or null. */
	public String getNavigationRelation(Context context, String type) throws VPLMIntegException {
		return object.getSelectableValue("attribute[" + type + ".NavigationRelation]");
	}

	/** The attribute "RELATION.MappingRelation", or null. */
	public String getMappingRelationForRel(Context context, String relation, boolean unused) throws VPLMIntegException {
		return object.getSelectableValue("attribute[" + relation + ".MappingRelation]");
	}
}
