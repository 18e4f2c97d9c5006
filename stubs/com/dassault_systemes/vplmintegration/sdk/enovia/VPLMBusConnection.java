// Stand-in for the PLM server: a handle on a connection of its database.
package com.dassault_systemes.vplmintegration.sdk.enovia;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;

import java.util.LinkedHashSet;
import java.util.Set;

import matrix.db.Context;
import matrix.db.Context.Entity;

public class VPLMBusConnection extends VPLMBusEntity {

	public VPLMBusConnection(Context context, String id) {
		super(context, id);
	}

	/** The connections of that type (any for null) that match the where clause; vault is not read. */
	public static Set<VPLMBusConnection> findConnections(Context context, String type, String where, String vault) {
		Set<VPLMBusConnection> found = new LinkedHashSet<VPLMBusConnection>();
		for (Entity c : context.db.values())
			if (c.from != null && (type == null || c.type.equals(type)) && match(context, c, where))
				found.add(new VPLMBusConnection(context, c.id));
		return found;
	}

	public VPLMBusObject getBacksideObject() throws VPLMIntegException {
		return new VPLMBusObject(context, row().from.id);
	}

	public VPLMBusObject getForesideObject() throws VPLMIntegException {
		return new VPLMBusObject(context, row().to.id);
	}

	public VPLMBusConnection getForesideConnection() throws VPLMIntegException {
		return new VPLMBusConnection(context, row().to.id);
	}
}
