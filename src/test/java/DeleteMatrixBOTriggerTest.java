/*
 * Drives the delete trigger for VPLM Synchronization connections through MQL environment
 * variables, as the server passes them. Deleting the last link of a part deletes the part; if
 * other links remain, they are marked for update and the part stays. Each exempting condition
 * keeps the part. A transaction that the trigger starts itself is ended, while a caller's
 * transaction is left open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;

import matrix.db.Context;
import org.junit.Test;

public class DeleteMatrixBOTriggerTest {

	private final Context context = new Context("creator", "", "production", "VPLM");
	private final VPLMBusObject part = VPLMBusObject.create(context, "Part", "Bolt", "A");
	private final VPLMBusObject reference = VPLMBusObject.create(context, "PLMCoreReference", "Bolt", "1");

	public DeleteMatrixBOTriggerTest() throws Exception {
		reference.setAttribute("PLMReference.V_isVPLMControlled", "TRUE");
		VPLMBusConnection link = part.addOutgoingRelatedEntity("VPLM Synchronization", reference, null, null);
		// RELID is set once here; fire sets the other three before each call.
		MqlUtil.mqlCommand(context, "set env RELID $1", link.getIdForADK());
	}

	private int fire() throws Exception {
		MqlUtil.mqlCommand(context, "set env RELTYPE VPLM Synchronization");
		MqlUtil.mqlCommand(context, "set env FROMOBJECTID $1", part.getIdForADK());
		MqlUtil.mqlCommand(context, "set env TOOBJECTID $1", reference.getIdForADK());
		return new VPLMIntegDeleteMatrixBOTrigger_mxJPO().mxMain(context, new String[0]);
	}

	@Test
	public void removingTheLastLinkDeletesThePart() throws Exception {
		assertEquals(0, fire());
		assertFalse(part.exists());
		assertFalse(context.isTransactionActive());
	}

	@Test
	public void theConnectionAloneGivesThePartInTheCallersTransaction() throws Exception {
		// Only RELID is set here, and the part still goes, inside the caller's transaction.
		context.env.put("VPLMInteg-DisconnectBeforeDelete", "true");
		context.start(true);
		assertEquals(0, new VPLMIntegDeleteMatrixBOTrigger_mxJPO().mxMain(context, new String[0]));
		assertFalse(part.exists());
		assertTrue(context.isTransactionActive());
	}

	@Test
	public void aFailureAbortsTheTransactionThatTheTriggerStarted() throws Exception {
		// A RELID naming no connection makes the trigger throw; the transaction it opened must be
		// aborted.
		MqlUtil.mqlCommand(context, "set env RELID id.none");
		try {
			new VPLMIntegDeleteMatrixBOTrigger_mxJPO().mxMain(context, new String[0]);
			fail();
		} catch (VPLMIntegException e) {
			assertFalse(context.isTransactionActive());
		}
	}

	@Test
	public void remainingLinksAreMarkedAndThePartStays() throws Exception {
		VPLMBusObject assembly = VPLMBusObject.create(context, "Part", "Assembly", "A");
		// A second link into the part keeps it alive, and that link gets
		// VPLMInteg-MarkedForUpdate.
		VPLMBusConnection remaining = assembly.addOutgoingRelatedEntity("VPLM Synchronization", part, null, null);
		fire();
		assertTrue(part.exists());
		assertEquals("TRUE", remaining.getSelectableValue("VPLMInteg-MarkedForUpdate"));
	}

	private interface Condition {
		void set(DeleteMatrixBOTriggerTest fixture) throws Exception;
	}

	@Test
	public void thePartStaysWhereTheTriggerDoesNotApply() throws Exception {
		Condition[] conditions = {
				f -> {
					f.context.start(true);
					f.context.env.put("VPLMInteg-DuringSyncExecution", "true");
				},
				f -> f.part.addInterface("Configured Part"),
				f -> f.part.addInterface("Change Control"),
				f -> f.reference.setAttribute("PLMReference.V_isVPLMControlled", "FALSE"),
				f -> f.context.find(f.reference.getIdForADK()).type = "Document",
				f -> f.context.resetContext("creator", "", "production", "ENG"),
				f -> f.context.setCustomData("VPLMInteg-Synchronizing", "true"),
				f -> VPLMIntegSessionUtils.callFromWebApplication = true,
				f -> f.context.setCustomData("DELETE_RESOLVED_VPLM", "true") };
		for (int i = 0; i < conditions.length; i++) {
			// A new fixture per condition, since each condition changes the context, the objects
			// or a flag.
			DeleteMatrixBOTriggerTest fixture = new DeleteMatrixBOTriggerTest();
			conditions[i].set(fixture);
			try {
				assertEquals(0, fixture.fire());
			} finally {
				// callFromWebApplication is static, so it is reset here or it would carry into
				// later fixtures and tests.
				VPLMIntegSessionUtils.callFromWebApplication = false;
			}
			assertTrue(fixture.part.exists());
			// Only the first condition opened a transaction of its own, and the trigger leaves it
			// active.
			assertEquals(i == 0, fixture.context.isTransactionActive()); // only the first is the caller's
		}
	}
}
