/*
 * Checks the trigger that deletes a part's resolved product structure. Given a part id, it removes
 * the references reached by Part Specification, with their instances, when the part has an
 * AssemblyPart Specification connection. It works in the VPLM vault and afterwards restores the
 * caller's vault and application (production ENG). A transaction it starts is committed or
 * aborted, while a caller's transaction stays open even when it throws.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler;

import matrix.db.Context;
import org.junit.Test;

public class DeleteResolvedVPLMTest {

	private final Context context = new Context("creator", "", "production", "ENG");
	private final VPLMBusObject part = VPLMBusObject.create(context, "Part", "Seat", "A");
	private final VPLMBusObject resolved = VPLMBusObject.create(context, "PLMCoreReference", "Seat resolved", "1");

	public DeleteResolvedVPLMTest() throws Exception {
		part.addOutgoingRelatedEntity("Part Specification", resolved, null, null);
	}

	/**
	 * Field initializers run before the constructor body whatever their order, so one trigger
	 * serves every fire of a test.
	 */
	private final VPLMIntegDeleteResolvedVPLM_mxJPO trigger = new VPLMIntegDeleteResolvedVPLM_mxJPO();

	private int fire(String id) throws Exception {
		return trigger.deleteResolvedVPLM(context, new String[] { id });
	}

	private VPLMBusConnection resolve() throws Exception {
		// Without this AssemblyPart Specification connection, the part counts as not resolved and
		// nothing is deleted.
		part.addOutgoingRelatedEntity("AssemblyPart Specification",
				VPLMBusObject.create(context, "AssemblyPartSpecReference", "Seat", "1"), null, null);
		return resolved.addOutgoingRelatedEntity(PLMxIntegUtilityModeler.INSTANCE_TYPE,
				VPLMBusObject.create(context, "PLMCoreReference", "Saddle", "1"), null, null);
	}

	@Test
	public void deletesTheResolvedReferenceInTheVplmVaultAndRestoresTheCaller() throws Exception {
		VPLMBusConnection instance = resolve();
		assertEquals(0, fire(part.getIdForADK()));
		assertFalse(resolved.exists());
		assertFalse(instance.exists());
		assertFalse(context.isTransactionActive());
		assertEquals("production ENG", context.getVault() + " " + context.getApplication());
	}

	@Test
	public void withoutResolvedStructureNothingIsDeleted() throws Exception {
		// Here the id is passed with no explicit array, and the result is the same 0.
		assertEquals(0, new VPLMIntegDeleteResolvedVPLM_mxJPO().deleteResolvedVPLM(context, part.getIdForADK()));
		assertTrue(resolved.exists());
		assertFalse(context.isTransactionActive());
	}

	@Test
	public void anUnknownIdAbortsTheTransactionThatItStarted() throws Exception {
		try {
			fire("id.none");
			fail();
		} catch (VPLMIntegException e) {
			// An unknown id surfaces as this fixed message, and the caller's vault and application
			// are still restored.
			assertEquals("Error while deleting Resolved Product Structure", e.getMessage());
		}
		assertFalse(context.isTransactionActive());
		assertEquals("production ENG", context.getVault() + " " + context.getApplication());
	}

	@Test
	public void theCallersTransactionIsNeitherCommittedNorAborted() throws Exception {
		resolve();
		// Here the resolved reference is already gone after the first call, so the second call,
		// made inside the caller's transaction, only shows that the transaction stays open.
		fire(part.getIdForADK()); // the same trigger, first in its own transaction
		context.start(true);
		fire(part.getIdForADK());
		assertTrue(context.isTransactionActive());
		try {
			fire("id.none");
			fail();
		} catch (VPLMIntegException e) {
			assertTrue(context.isTransactionActive());
		}
	}
}
