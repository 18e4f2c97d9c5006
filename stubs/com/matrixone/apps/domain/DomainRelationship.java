// Stand-in for the PLM server: reads and writes the attributes of a connection.
package com.matrixone.apps.domain;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Context.Entity;
import matrix.util.MatrixException;

public class DomainRelationship {

	private final String id;

	public DomainRelationship(String id) {
		this.id = id;
	}

	private static Entity row(Context context, String id) throws MatrixException {
		Entity e = context.find(id);
		if (e == null)
			throw new MatrixException("No connection " + id);
		return e;
	}

	public Map<String, String> getAttributeMap(Context context, boolean unused) throws MatrixException {
		return new HashMap<String, String>(row(context, id).attributes);
	}

	public static void setAttributeValues(Context context, String id, Map<String, String> attributes) throws MatrixException {
		row(context, id).attributes.putAll(attributes);
	}
}
