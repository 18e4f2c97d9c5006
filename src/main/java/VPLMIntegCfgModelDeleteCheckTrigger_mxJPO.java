import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Delete model trigger : add check to forbid to delete a model projected to a PLMCfg serial
 * 
 */

public class VPLMIntegCfgModelDeleteCheckTrigger_mxJPO {

    /**
     * Main method
     * 
     * @param inContext
     * @param args : ModelObjectId
     * @return 1 if the delete is blocked, 0 otherwise
     * @throws VPLMIntegException
     */
    public int mxMain(final Context inContext, final String[] args) throws VPLMIntegException
    {
    	try
        {
    		VPLMBusObject busObjectModel = new VPLMBusObject(inContext, args[0]);

        	// Only a model with a VPLM Projection to a PLMCfg serial is protected; any other model
        	// returns 0 and its delete goes on.
        	if (!busObjectModel.matchWith("from[VPLM Projection].to["+ IRPCNaming.TYPE_PLMCFG_SERIAL+"]"))
        		return 0;
        	
            String model = busObjectModel.getSelectableValue("name");

            // generate error message
            final String errMsg = VPLMIntegrationReporter.getMessage(inContext, "emxVPLMSynchroCfg.ErrorUsr.ModelDeleteTrigger", model, new Object[]{});
            // The error message is raised through MQL, and the 1 returned below is what actually
            // blocks the delete.
            MqlUtil.mqlCommand(inContext, "error $1",errMsg); //$NON-NLS-1$

            return 1;
             
        }
        catch (MatrixException e)
        {
            // Matrix errors are rethrown wrapped, so the caller sees an exception, not a status.
            throw new VPLMIntegException(e);
        }
    }
}
