// Stand-in for the PLM server: what a business object handle and a connection handle share.
package com.dassault_systemes.vplmintegration.sdk.enovia;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.matrixone.vplmintegration.util.VPMUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.Context.Entity;

public abstract class VPLMBusEntity {

	protected final Context context;
	private final String key;

	/** key is an id or a physicalid; it need not name an entity. */
	VPLMBusEntity(Context context, String key) {
		this.context = context;
		this.key = key;
	}

	public boolean exists() {
		return context.find(key) != null;
	}

	Entity row() throws VPLMIntegException {
		Entity e = context.find(key);
		if (e == null)
			throw new VPLMIntegException("No object or connection " + key);
		return e;
	}

	public String getIdForADK() throws VPLMIntegException {
		return row().id;
	}

	public String getIdPhysical() throws VPLMIntegException {
		return row().physicalid;
	}

	public String getIdForVPM(PLMCoreModelerSession session) throws VPLMIntegException {
		return VPMUtil.PLMID_PREFIX + row().physicalid;
	}

	public String getBasicTypeName() throws VPLMIntegException {
		return row().type;
	}

	/** The server's part: sets an attribute. */
	public void setAttribute(String name, String value) throws VPLMIntegException {
		row().attributes.put(name, value);
	}

	/** The server's part: adds an interface. */
	public void addInterface(String name) throws VPLMIntegException {
		row().interfaces.add(name);
	}

	public boolean matchWithInterfaces(String name) throws VPLMIntegException {
		return row().interfaces.contains(name);
	}

	public String getSelectableValue(String selectable) throws VPLMIntegException {
		List<String> values = select(context, row(), selectable);
		return values.isEmpty() ? null : values.get(0);
	}

	public Map<String, String> getSelectablesValue(List<String> selectables) throws VPLMIntegException {
		Map<String, String> values = new HashMap<String, String>();
		for (String selectable : selectables)
			values.put(selectable, getSelectableValue(selectable));
		return values;
	}

	public boolean matchWith(String where) throws VPLMIntegException {
		return match(context, row(), where);
	}

	/** Connections of that type (any type for null) leaving this entity; where is not read. */
	public Set<VPLMBusConnection> getOutgoingConnections(String type, String where) throws VPLMIntegException {
		return connections(true, type);
	}

	Set<VPLMBusConnection> connections(boolean outgoing, String type) throws VPLMIntegException {
		Set<VPLMBusConnection> connections = new LinkedHashSet<VPLMBusConnection>();
		Entity e = row();
		for (Entity c : context.db.values())
			if ((outgoing ? c.from : c.to) == e && (type == null || c.type.equals(type)))
				connections.add(new VPLMBusConnection(context, c.id));
		return connections;
	}

	/** Connects this entity to another one, as the trigger does and as the server's part does. */
	public VPLMBusConnection addOutgoingRelatedEntity(String type, VPLMBusEntity to, Map<String, String> attributes,
			Collection<String> interfaces) throws VPLMIntegException {
		Entity c = context.add(type, null, null, row(), to.row());
		if (attributes != null)
			c.attributes.putAll(attributes);
		if (interfaces != null)
			c.interfaces.addAll(interfaces);
		return new VPLMBusConnection(context, c.id);
	}

	/** A where clause: a path alone, or path == const'V'. */
	static boolean match(Context context, Entity e, String where) {
		int equals = where.indexOf("==");
		if (equals < 0)
			return !select(context, e, where).isEmpty();
		String value = where.substring(equals + 2);
		value = value.substring(value.indexOf('\'') + 1, value.lastIndexOf('\''));
		return select(context, e, where.substring(0, equals)).contains(value);
	}

	/** Values of a selectable: navigation steps joined by dots outside brackets, then a basic one. */
	static List<String> select(Context context, Entity start, String selectable) {
		List<Entity> rows = Collections.singletonList(start);
		List<String> values = new ArrayList<String>();
		for (String step : selectable.trim().split("\\.(?![^\\[]*\\])")) {
			int bracket = step.indexOf('[');
			String head = bracket < 0 ? step : step.substring(0, bracket);
			String arg = bracket < 0 ? null : step.substring(bracket + 1, step.lastIndexOf(']'));
			List<Entity> next = new ArrayList<Entity>();
			for (Entity e : rows) {
				if (head.equals("from") || head.equals("frommid")) {
					for (Entity c : context.db.values())
						if (c.from == e && c.type.equals(arg))
							next.add(c);
				} else if (head.equals("to") || head.equals("torel")) {
					if (e.to != null && (arg == null || e.to.type.equals(arg)))
						next.add(e.to);
				} else {
					String value = head.equals("id") ? e.id : head.equals("physicalid") ? e.physicalid
							: head.equals("logicalid") ? e.logicalid : head.equals("name") ? e.name
							: head.equals("type") ? e.type : e.attributes.get(head.equals("attribute") ? arg : step);
					if (value != null)
						values.add(value);
				}
			}
			if (!values.isEmpty() || next.isEmpty())
				return values;
			rows = next;
		}
		for (Entity e : rows)
			values.add(e.id);
		return values;
	}
}
