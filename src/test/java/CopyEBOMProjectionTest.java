/*
 * Exercises the EBOM projection copy done when a part is revised: the projections of revision A's
 * EBOM connections must reappear exactly once on the next revision, made as superuser. projections
 * reads them back as "EBOM logicalid > instance physicalid" strings in the same format that
 * project returns, so expected and actual lists compare directly. The resolved EBOM case captures
 * System.err so it can check the traced expand query.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import org.junit.Test;

public class CopyEBOMProjectionTest {

	/**
	 * JUnit builds a new instance per test, so each test gets a fresh database; the fields below
	 * use context, so it must be declared first.
	 */
	private final Context context = new Context("creator", "", "production", "VPLM");
	private final VPLMBusObject parameters = create("VPLMInteg-SynchParameters", "vplm");
	private final VPLMBusObject part = create("Part", "Bike");
	private final VPLMBusObject product = create("PLMCoreReference", "Bike");

	public CopyEBOMProjectionTest() throws Exception {
		parameters.setAttribute("Part.NavigationRelation", "EBOM");
		parameters.setAttribute("EBOM.MappingRelation", "EBOM Projection");
		part.setAttribute("isVPMVisible", "TRUE");
	}

	private VPLMBusObject create(String type, String name) {
		return VPLMBusObject.create(context, type, name, "A");
	}

	private VPLMBusConnection instance(VPLMBusObject reference) throws Exception {
		// Each call creates a new child reference, so every instance is distinct.
		return reference.addOutgoingRelatedEntity(PLMxIntegUtilityModeler.INSTANCE_TYPE, create("PLMCoreReference", "child"), null, null);
	}

	/** Adds an EBOM connection to the part, projected onto the instance, and gives "its logicalid > instance physicalid". */
	private String project(VPLMBusConnection instance) throws Exception {
		VPLMBusConnection ebom = part.addOutgoingRelatedEntity("EBOM", create("Part", "child"), null, null);
		ebom.addOutgoingRelatedEntity("EBOM Projection", instance,
				Map.of("VPLMInteg-OriginalInstancePhysicalId", instance.getIdPhysical(), "V_Comment", "kept"), null);
		return ebom.getSelectableValue("logicalid") + " > " + instance.getIdPhysical();
	}

	private void fire() throws Exception {
		new VPLMIntegCopyEBOMProjection_mxJPO().copyEBOMProjection(context, new String[] { part.getIdForADK() });
	}

	/** The projections of the revision's EBOM connections, as "EBOM logicalid > instance physicalid". */
	private List<String> projections(VPLMBusObject revision) throws Exception {
		List<String> found = new ArrayList<String>();
		for (VPLMBusConnection ebom : revision.getOutgoingConnections("EBOM", null))
			for (VPLMBusConnection projection : ebom.getOutgoingConnections("EBOM Projection", null))
				found.add(ebom.getSelectableValue("logicalid") + " > " + projection.getSelectableValue("to.physicalid"));
		return found;
	}

	private List<String> reviseAndFire(String revision) throws Exception {
		// The trigger is always fired with the id of the part's first revision.
		VPLMBusObject next = part.revise(revision);
		fire();
		return projections(next);
	}

	@Test
	public void reviseCopiesEachProjectionOnceAsSuperUser() throws Exception {
		List<String> expected = List.of(project(instance(product)), project(instance(product)));
		VPLMBusObject next = part.revise("B");
		// Added after the revise, so revision B has no EBOM connection to copy this projection
		// onto.
		project(instance(product)); // no match in the next revision
		fire();
		// The second fire must not duplicate anything already copied.
		fire();

		assertEquals(expected, projections(next));
		// 5 = 3 projections made by project + 2 copies, all keeping V_Comment.
		assertEquals(5, VPLMBusConnection.findConnections(context, "EBOM Projection", "V_Comment == const'kept'", null).size());
		// Only the 3 originals carry the attribute, so the copies are made without it.
		assertEquals(3, VPLMBusConnection.findConnections(context, "EBOM Projection", "VPLMInteg-OriginalInstancePhysicalId", null).size());
		assertEquals(2, context.db.values().stream().filter(e -> "superuser".equals(e.owner)).count());
		assertEquals("creator", context.getUser());
	}

	@Test
	public void nothingIsCopiedWhereTheTriggerDoesNotApply() throws Exception {
		project(instance(product));
		// An empty id, then no next revision, then unit test mode, an unmapped relation and an
		// invisible part: none of these fires may copy anything.
		new VPLMIntegCopyEBOMProjection_mxJPO().copyEBOMProjection(context, new String[] { "" });
		fire(); // no next revision yet
		VPLMBusObject next = part.revise("B");
		context.env.put("VPLMInteg-JPOUnitTestModeForActionTrigger", "true");
		fire();
		context.env.clear();
		parameters.setAttribute("Part.NavigationRelation", "Unmapped");
		fire();
		parameters.setAttribute("Part.NavigationRelation", "EBOM");
		part.setAttribute("isVPMVisible", "FALSE");
		fire();
		assertEquals(List.of(), projections(next));
	}

	@Test
	public void resolvedEBOMProjectsOntoTheOriginalOrTheFilteredInstance() throws Exception {
		context.env.put("VPLMInteg-ResolvedEBOM", "true");
		VPLMBusObject aps = create("AssemblyPartSpecReference", "Bike");
		aps.setAttribute("AssemblyPartSpecReference.V_FilterCompiledForm", "C0FFEE");
		VPLMBusObject configured = create("PLMCoreReference", "Bike configured");
		aps.addOutgoingRelatedEntity("WSPPvsRoot", configured, null, null);
		part.addOutgoingRelatedEntity("AssemblyPart Specification", aps, null, null);
		part.addOutgoingRelatedEntity("Part Specification", create("PLMCoreReference", "Bike resolved"), null, null);
		VPLMBusConnection other = instance(configured), filtered = instance(configured), original = instance(product);
		// Gives original the logicalid of filtered, so filtered is the instance in the configured
		// structure that matches original.
		context.find(original.getIdForADK()).logicalid = filtered.getSelectableValue("logicalid");
		String ebom = project(original).split(" > ")[0] + " > ";
		// Selects the EBOM connection of the part, then its EBOM Projection connection, then that
		// connection's id.
		VPLMBusConnection old = new VPLMBusConnection(context, part.getSelectableValue("from[EBOM].frommid[EBOM Projection].id"));
		old.addInterface("VPLMIntegItf-OriginalInstanceProjection");

		// While the recorded original is original's own physicalid, the copy is projected onto
		// original itself.
		assertEquals(List.of(ebom + original.getIdPhysical()), reviseAndFire("B"));

		PrintStream err = System.err;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		// Captures the trace, and the finally block restores System.err even when an assertion
		// fails.
		System.setErr(new PrintStream(trace, true));
		try {
			old.setAttribute("VPLMInteg-OriginalInstancePhysicalId", other.getIdPhysical());
			assertEquals(List.of(ebom + filtered.getIdPhysical()), reviseAndFire("C"));
			old.setAttribute("VPLMInteg-OriginalInstancePhysicalId", old.getIdPhysical());
			assertEquals(List.of(ebom + filtered.getIdPhysical()), reviseAndFire("D"));
		} finally {
			System.setErr(err);
		}
		// The expand query must carry the filter of the AssemblyPartSpecReference along with its
		// compiled form.
		assertTrue(trace.toString().contains(" CONFIG_FILTER " + aps.getIdForVPM(null) + " COMPILED_FORM(x'C0FFEE')"));

		old.setAttribute("VPLMInteg-OriginalInstancePhysicalId", "pid.none");
		// An original physicalid that matches no instance gives no copy.
		assertEquals(List.of(), reviseAndFire("E"));

		// With the WSPPvsRoot connection gone there is no configured root, so no copy is made even
		// with a known instance.
		context.remove(context.find(aps.getSelectableValue("from[WSPPvsRoot].id"))); // emancipated
		old.setAttribute("VPLMInteg-OriginalInstancePhysicalId", other.getIdPhysical());
		assertEquals(List.of(), reviseAndFire("F"));
	}
}
