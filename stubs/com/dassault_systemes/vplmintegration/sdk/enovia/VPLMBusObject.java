// Stand-in for the PLM server: a handle on a business object of its database.
package com.dassault_systemes.vplmintegration.sdk.enovia;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.matrixone.vplmintegration.util.VPMUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.Context.Entity;

public class VPLMBusObject extends VPLMBusEntity {

	public VPLMBusObject(Context context, String id) {
		super(context, id);
	}

	public VPLMBusObject(Context context, PLMxReferenceEntity reference) {
		super(context, VPMUtil.getPhysicalIdFromPLMID(reference.getPLMIdentifier()));
	}

	/** The server's part: creates a business object. */
	public static VPLMBusObject create(Context context, String type, String name, String revision) {
		return new VPLMBusObject(context, context.add(type, name, revision, null, null).id);
	}

	/**
	 * The server's part: revises the object. The leaving connections are copied with their
	 * logicalid and attributes, but not the connections that leave them.
	 */
	public VPLMBusObject revise(String revision) throws VPLMIntegException {
		Entity old = row();
		old.next = context.add(old.type, old.name, revision, null, null);
		for (Entity c : new ArrayList<Entity>(context.db.values()))
			if (c.from == old) {
				Entity copy = context.add(c.type, null, null, old.next, c.to);
				copy.logicalid = c.logicalid;
				copy.attributes.putAll(c.attributes);
			}
		return new VPLMBusObject(context, old.next.id);
	}

	public VPLMBusObject getRevisionNextObject() throws VPLMIntegException {
		Entity next = row().next;
		return next == null ? null : new VPLMBusObject(context, next.id);
	}

	public boolean matchWithTypes(String type) throws VPLMIntegException {
		return row().type.equals(type);
	}

	/** Connections of that type coming into this object; where is not read. */
	public Set<VPLMBusConnection> getIngoingConnections(String type, String where) throws VPLMIntegException {
		return connections(false, type);
	}

	/** The objects of objectType that connections of relType lead to; the where clauses are not read. */
	public Map<VPLMBusObject, VPLMBusConnection> getOutgoingRelatedObjects(String relType, String relWhere,
			String objectType, String objectWhere) throws VPLMIntegException {
		Map<VPLMBusObject, VPLMBusConnection> related = new LinkedHashMap<VPLMBusObject, VPLMBusConnection>();
		for (VPLMBusConnection c : getOutgoingConnections(relType, null))
			if (c.row().to.type.equals(objectType))
				related.put(c.getForesideObject(), c);
		return related;
	}

	public PLMxReferenceEntity getHandlerForVPM(PLMCoreModelerSession session) throws VPLMIntegException {
		return new PLMxReferenceEntity(getIdForVPM(session));
	}

	public void delete() throws VPLMIntegException {
		context.remove(row());
	}

	/** Deletes the connections of the object first; in this stand-in the result is that of delete. */
	public void disconnectAndDelete() throws VPLMIntegException {
		delete();
	}
}
