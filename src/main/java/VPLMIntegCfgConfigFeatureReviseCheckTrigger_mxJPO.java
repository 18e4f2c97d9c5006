import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Revise trigger : add check to forbid the revise of a configuration feature
 * 
 */
public class VPLMIntegCfgConfigFeatureReviseCheckTrigger_mxJPO {

    /**
     * Main method
     * 
     * @param inContext
     * @param args : revised object id
     * @return always 1, the revise is blocked
     * @throws VPLMIntegException
     */
    public int mxMain(final Context inContext, final String[] args) throws VPLMIntegException
    {
        // Every call blocks the revise: no condition is tested before raising the error.
        try
        {
            VPLMBusObject ccObj = new VPLMBusObject(inContext, args[0]);
            String sCCName = ccObj.getSelectableValue("name");
            // The message is looked up by key with the feature name, plus "Configuration" as an
            // extra argument.
            final String errMsg = VPLMIntegrationReporter.getMessage(inContext, "emxVPLMSynchroCfg.ErrorUsr.ConfigFeatureReviseTrigger",sCCName, new Object[]{"Configuration"});
            // "error $1" reports the message to the caller as the trigger's error; returning 1
            // then rejects the revise.
            MqlUtil.mqlCommand(inContext, "error $1",errMsg); //$NON-NLS-1$

            return 1;
             
        }
        catch (MatrixException e)
        {
            // Matrix errors are rethrown wrapped rather than returning a status.
            throw new VPLMIntegException(e);
        }
    }
}
