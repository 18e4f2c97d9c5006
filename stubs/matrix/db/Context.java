// Stand-in for the PLM server: a session context that also holds the whole in-memory database.
package matrix.db;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.util.MatrixException;

public class Context {

	/** A business object, or a connection when it has a from and a to end. */
	public static class Entity {
		public String id, physicalid, logicalid, type, name, revision, owner;
		public Entity from, to, next;
		public final Map<String, String> attributes = new HashMap<String, String>();
		public final Set<String> interfaces = new HashSet<String>();
	}

	public final Map<String, Entity> db = new LinkedHashMap<String, Entity>();
	public final Map<String, String> env = new HashMap<String, String>();
	/** Messages sent with MQL error, which the server shows to the user. */
	public final List<String> errors = new ArrayList<String>();
	/** User and password saved by VPLMIntegSessionUtils.pushContextSuperUser. */
	public final Deque<String[]> pushedUsers = new ArrayDeque<String[]>();
	private final Map<String, String> customData = new HashMap<String, String>();
	private String user, password, vault, application;
	private boolean transaction;
	private int count;

	public Context(String user, String password, String vault, String application) {
		resetContext(user, password, vault, application);
	}

	/** Adds an entity with new ids; from and to are null for a business object. */
	public Entity add(String type, String name, String revision, Entity from, Entity to) {
		Entity e = new Entity();
		count++;
		e.id = "id." + count;
		e.physicalid = "pid." + count;
		e.logicalid = "lid." + count;
		e.type = type;
		e.name = name;
		e.revision = revision;
		e.owner = user;
		e.from = from;
		e.to = to;
		db.put(e.id, e);
		return e;
	}

	/** The entity with that id or physicalid, or null. */
	public Entity find(String key) {
		if (db.containsKey(key))
			return db.get(key);
		for (Entity e : db.values())
			if (e.physicalid.equals(key))
				return e;
		return null;
	}

	/** Deletes the entity and every connection whose end it is, down the chain. */
	public void remove(Entity e) {
		if (db.remove(e.id) == null)
			return;
		for (Entity c : new ArrayList<Entity>(db.values()))
			if (c.from == e || c.to == e)
				remove(c);
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getVault() {
		return vault;
	}

	public String getApplication() {
		return application;
	}

	public void resetContext(String user, String password, String vault) {
		resetContext(user, password, vault, application);
	}

	public void resetContext(String user, String password, String vault, String application) {
		this.user = user;
		this.password = password;
		this.vault = vault;
		this.application = application;
	}

	public String getCustomData(String key) {
		return customData.get(key);
	}

	public void setCustomData(String key, String value) {
		customData.put(key, value);
	}

	public boolean isTransactionActive() {
		return transaction;
	}

	public void start(boolean update) throws MatrixException {
		if (transaction)
			throw new MatrixException("A transaction is already active");
		transaction = true;
	}

	public void commit() throws MatrixException {
		end();
	}

	/** Ends the transaction; a plain stand-in does not roll back. */
	public void abort() throws MatrixException {
		end();
	}

	private void end() throws MatrixException {
		if (!transaction)
			throw new MatrixException("No transaction is active");
		transaction = false;
	}
}
