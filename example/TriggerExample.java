/*
 * Builds a small database on one Context and fires five triggers against it, one after another,
 * printing through report what each returned and the errors it left. The SynchParameters object
 * maps the EBOM navigation relation of parts onto EBOM Projection, which the EBOM copy reads. Each
 * later scenario builds its own objects right before its trigger fires. Because report clears
 * context.errors after printing, each line shows only the messages of its own trigger.
 */
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import java.util.Map;

import matrix.db.Context;

/**
 * The server's part, and no more: lays down a small database in the stand-in PLM server (stubs/)
 * and fires each of the five triggers on it as the server would.
 */
public class TriggerExample {

	public static void main(String[] args) throws Exception {
		// User creator, vault production, application VPLM; the deleteResolvedVPLM scenario below
		// switches the application to ENG.
		Context context = new Context("creator", "", "production", "VPLM");
		// CopyEBOMProjectionTest shows that with Part.NavigationRelation set to a value that has
		// no mapping, the copy does nothing.
		VPLMBusObject parameters = VPLMBusObject.create(context, "VPLMInteg-SynchParameters", "vplm", "1");
		parameters.setAttribute("Part.NavigationRelation", "EBOM");
		parameters.setAttribute("EBOM.MappingRelation", "EBOM Projection");

		// A VPM product with two instances, and a part whose EBOM connections are projected onto them
		VPLMBusObject product = reference(context, "Bike");
		VPLMBusObject bike = VPLMBusObject.create(context, "Part", "Bike", "A");
		// With isVPMVisible set to FALSE, the copy skips the part.
		bike.setAttribute("isVPMVisible", "TRUE");
		for (String child : new String[] { "Wheel", "Frame" }) {
			VPLMBusConnection instance = product.addOutgoingRelatedEntity(PLMxIntegUtilityModeler.INSTANCE_TYPE,
					reference(context, child), null, null);
			// Each pass makes one VPM instance under the product and one EBOM connection of part
			// Bike A, then projects that EBOM connection onto the instance, recording the
			// instance's physicalid as the original one.
			VPLMBusConnection ebom = bike.addOutgoingRelatedEntity("EBOM", VPLMBusObject.create(context, "Part", child, "A"), null, null);
			ebom.addOutgoingRelatedEntity("EBOM Projection", instance,
					Map.of("VPLMInteg-OriginalInstancePhysicalId", instance.getIdPhysical(), "V_Comment", child), null);
		}
		// The copy needs a next revision: fired before revise, it copies nothing.
		VPLMBusObject bikeB = bike.revise("B");
		// Fired with the id of revision A; the loop below then finds Wheel and Frame projected for
		// Bike B, each keeping its V_Comment.
		new VPLMIntegCopyEBOMProjection_mxJPO().copyEBOMProjection(context, new String[] { bike.getIdForADK() });
		// copyEBOMProjection returns void, so only the errors are worth printing.
		report(context, "copyEBOMProjection", "(void)");
		for (VPLMBusConnection ebom : bikeB.getOutgoingConnections("EBOM", null))
			for (VPLMBusConnection projection : ebom.getOutgoingConnections("EBOM Projection", null))
				System.out.println("  Bike B EBOM to " + ebom.getSelectableValue("to.name") + " is projected onto instance "
						+ projection.getSelectableValue("to.physicalid") + ", V_Comment " + projection.getSelectableValue("V_Comment"));

		// A part synchronized with a VPM controlled reference loses its link
		VPLMBusObject bolt = VPLMBusObject.create(context, "Part", "Bolt", "A");
		VPLMBusObject boltReference = reference(context, "Bolt");
		VPLMBusConnection link = bolt.addOutgoingRelatedEntity("VPLM Synchronization", boltReference, null, null);
		// The trigger takes no arguments and reads the removed connection and its two ends from
		// these MQL environment variables, so all four must be set before mxMain.
		MqlUtil.mqlCommand(context, "set env RELID $1", link.getIdForADK());
		MqlUtil.mqlCommand(context, "set env RELTYPE VPLM Synchronization");
		MqlUtil.mqlCommand(context, "set env FROMOBJECTID $1", bolt.getIdForADK());
		MqlUtil.mqlCommand(context, "set env TOOBJECTID $1", boltReference.getIdForADK());
		// Bolt has no other VPLM Synchronization link, so the part is deleted and the next line
		// prints false.
		report(context, "VPLMIntegDeleteMatrixBOTrigger", new VPLMIntegDeleteMatrixBOTrigger_mxJPO().mxMain(context, new String[0]));
		System.out.println("  part Bolt exists: " + bolt.exists());

		// A part with a resolved product structure, deleted from another application
		VPLMBusObject seat = VPLMBusObject.create(context, "Part", "Seat", "A");
		VPLMBusObject resolved = reference(context, "Seat resolved");
		resolved.addOutgoingRelatedEntity(PLMxIntegUtilityModeler.INSTANCE_TYPE, reference(context, "Saddle"), null, null);
		seat.addOutgoingRelatedEntity("AssemblyPart Specification", VPLMBusObject.create(context, "AssemblyPartSpecReference", "Seat", "1"), null, null);
		seat.addOutgoingRelatedEntity("Part Specification", resolved, null, null);
		VPLMIntegSessionUtils.setContextApplication(context, "ENG");
		report(context, "deleteResolvedVPLM", new VPLMIntegDeleteResolvedVPLM_mxJPO().deleteResolvedVPLM(context, new String[] { seat.getIdForADK() }));
		System.out.println("  resolved reference exists: " + resolved.exists() + "; vault " + context.getVault() + ", application " + context.getApplication());

		VPLMBusObject feature = VPLMBusObject.create(context, "Configuration Feature", "Color", "1");
		// A Configuration Feature revise is refused: 1, with one error message.
		report(context, "VPLMIntegCfgConfigFeatureReviseCheckTrigger", new VPLMIntegCfgConfigFeatureReviseCheckTrigger_mxJPO().mxMain(context, new String[] { feature.getIdForADK() }));

		VPLMBusObject model = VPLMBusObject.create(context, "Model", "Roadster", "1");
		model.addOutgoingRelatedEntity("VPLM Projection", VPLMBusObject.create(context, IRPCNaming.TYPE_PLMCFG_SERIAL, "Roadster", "1"), null, null);
		// The model is projected onto a PLMCfg serial, so its deletion is refused with 1 and a
		// message.
		report(context, "VPLMIntegCfgModelDeleteCheckTrigger", new VPLMIntegCfgModelDeleteCheckTrigger_mxJPO().mxMain(context, new String[] { model.getIdForADK() }));
	}

	/**
	 * Revision 1, flagged V_isVPLMControlled TRUE; with FALSE, the synchronization delete trigger
	 * leaves the part alone.
	 */
	private static VPLMBusObject reference(Context context, String name) throws Exception {
		VPLMBusObject reference = VPLMBusObject.create(context, IRPCNaming.TYPE_PLMCOREREFERENCE, name, "1");
		reference.setAttribute("PLMReference.V_isVPLMControlled", "TRUE");
		return reference;
	}

	/** Prints what the trigger returned and the error messages that it sent. */
	private static void report(Context context, String trigger, Object returned) {
		// Printing context.errors before clearing it keeps the messages of one trigger out of the
		// next line.
		System.out.println(trigger + " returned " + returned + ", errors " + context.errors);
		context.errors.clear();
	}
}
