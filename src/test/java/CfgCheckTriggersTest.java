/*
 * Checks the two configuration check triggers through what mxMain returns and through
 * context.errors: 1 with one message when the action is refused, 0 with no message when it is
 * allowed. A Configuration Feature revise is refused here, and a Model deletion is refused when a
 * VPLM Projection connection reaches a PLMCfg serial.
 */
import static org.junit.Assert.assertEquals;

import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import java.util.List;

import matrix.db.Context;
import org.junit.Test;

public class CfgCheckTriggersTest {

	private final Context context = new Context("creator", "", "production", "VPLM");

	/**
	 * A null projectedType gives a model with no VPLM Projection connection at all.
	 */
	private int deleteModel(String projectedType) throws Exception {
		VPLMBusObject model = VPLMBusObject.create(context, "Model", "Roadster", "1");
		if (projectedType != null)
			model.addOutgoingRelatedEntity("VPLM Projection", VPLMBusObject.create(context, projectedType, "Roadster", "1"), null, null);
		return new VPLMIntegCfgModelDeleteCheckTrigger_mxJPO().mxMain(context, new String[] { model.getIdForADK() });
	}

	@Test
	public void theReviseOfAConfigurationFeatureIsRefused() throws Exception {
		VPLMBusObject feature = VPLMBusObject.create(context, "Configuration Feature", "Color", "1");
		assertEquals(1, new VPLMIntegCfgConfigFeatureReviseCheckTrigger_mxJPO().mxMain(context, new String[] { feature.getIdForADK() }));
		assertEquals(List.of("The Configuration feature Color cannot be revised."), context.errors);
	}

	@Test
	public void theDeleteOfAModelProjectedToASerialIsRefused() throws Exception {
		assertEquals(1, deleteModel(IRPCNaming.TYPE_PLMCFG_SERIAL));
		assertEquals(List.of("The model Roadster is projected to a configuration serial and cannot be deleted."), context.errors);
	}

	@Test
	public void aModelThatIsNotProjectedToASerialMayBeDeleted() throws Exception {
		assertEquals(0, deleteModel(null));
		// Both calls share one context, so the empty list proves that neither of them reported an
		// error.
		assertEquals(0, deleteModel("Products"));
		assertEquals(List.of(), context.errors);
	}
}
