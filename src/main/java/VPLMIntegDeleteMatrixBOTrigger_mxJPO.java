import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegChangeUtil;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Triggered class for EBOM synchronization: deletes the part when its last synchronized
 * relationship to a VPM controlled reference is removed
 * 
 */
public class VPLMIntegDeleteMatrixBOTrigger_mxJPO
{

    /**
     * Method DeleteEBOMsync
     * 
     * @param inContext
     * @param args
     * @throws VPLMIntegException
     */
    public int mxMain(final Context inContext, final String[] args) throws VPLMIntegException
    {
        int createdTransaction = 0;
        try
        {
			// Nothing is done while unit test mode is active for action triggers.
			if(!VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(inContext)){

				//Check if an other EBOM sync transaction is currently in progress or not 
				//=> It case, the the trigger action has be initiated because of an EBOM sync action and we must so prevent the trigger to do again some EBOM sync 
				String duringSyncTransaction=null;
				// The sync flag is read only inside an active transaction; with none, the flag
				// stays null and the trigger runs.
				if(inContext.isTransactionActive()){
					duringSyncTransaction = MqlUtil.mqlCommand(inContext, "get env $1 ;", new String[]{"VPLMInteg-DuringSyncExecution"});
				}

				// A "true" flag (any case) means an EBOM sync caused this delete, so the trigger
				// does nothing to avoid syncing again.
				if(duringSyncTransaction==null || !duringSyncTransaction.equalsIgnoreCase("true")){
					try {
						// createdTransaction is -1 only when this trigger started the transaction,
						// and only then is it committed below, or aborted after a failure. If start
						// fails, a warning is traced and the work goes on without it.
						if(!inContext.isTransactionActive()){
							VPLMIntegTraceUtil.traceMethodCall(inContext, "VPMBOMProcBase.mxMain", "Context.start", true);
							inContext.start(true);
							VPLMIntegTraceUtil.traceMethodReturn(inContext, "VPMBOMProcBase.mxMain", "Context.start");
							createdTransaction = -1;
						}

					} catch (MatrixException e2) {
						VPLMIntegTraceUtil.trace(inContext, "WARNING: Unable to start new transaction");
					}

					// These values come from the trigger's MQL environment.
					String sRelId = MqlUtil.mqlCommand(inContext, "get env $1;",new String[]{"RELID"});			
					String sRelName = MqlUtil.mqlCommand(inContext, "get env $1;",new String[]{"RELTYPE"});			
					String sFromObjectId = MqlUtil.mqlCommand(inContext, "get env $1;",new String[]{"FROMOBJECTID"});			
					String sToObjectId = MqlUtil.mqlCommand(inContext, "get env $1;",new String[]{"TOOBJECTID"});
					MqlUtil.mqlCommand(inContext, "get env $1;",new String[]{"OBJECTID"});
					MqlUtil.mqlCommand(inContext, "get env $1;",new String[]{"ID"});
					MqlUtil.mqlCommand(inContext, "get env $1;",new String[]{"CONNECTION"});
					MqlUtil.mqlCommand(inContext, "get env $1;",new String[]{"APPREALUSER"});		
					MqlUtil.mqlCommand(inContext, "get env $1;",new String[]{"EVENT"});

					VPLMBusObject busObjPart=null;
					String relName=null, relId=null;
					// initialize business object from command
					if(null!=sFromObjectId && !sFromObjectId.isEmpty()){
						busObjPart = new VPLMBusObject(inContext, sFromObjectId);
					}
					// initialize a connection from env
					if(null!=sRelId && !sRelId.isEmpty()){
						relId = sRelId;
					}
					// initialize the relationship name from env
					if(null!=sRelName && !sRelName.isEmpty()){
						relName = sRelName;
					}
					// if part is null ie BO selected from a VPLM product
					if(null == busObjPart && null != relId){

						//Get relationship instance
						VPLMBusConnection relation= new VPLMBusConnection(inContext,relId);

						//Part is always the backside (from) part
						busObjPart = relation.getBacksideObject();

						//set the name
						if(relName == null)
							relName = relation.getBasicTypeName();

						//Set object to
						if(sToObjectId == null)
							sToObjectId = relation.getForesideObject().getIdForADK();
					}

					// Skip parts configured with PUEECO sync or under change control
					if(VPMUtil.isPartConfiguredWithPUEECOSyncEnv(inContext, busObjPart) || VPLMIntegChangeUtil.isChangeControl(inContext, busObjPart)){

						VPLMIntegTraceUtil.trace(inContext, "VPLMIntegEBOMAttrModifCheckTrigger.mxMain: from part is configured with PUEECO, no check about relationShip here");
						if (createdTransaction == -1)
							inContext.commit();
						return 0;
					}

					// Defaults to "false", so the check below runs when no custom data is set.
					String deleteResolvedVPLM = "false";
					if(inContext.getCustomData("DELETE_RESOLVED_VPLM") != null)
						deleteResolvedVPLM =  inContext.getCustomData("DELETE_RESOLVED_VPLM");

					//Check resolved context
					//Only outside synchronization, web application calls and resolved VPLM deletion,
					//and only when the context application is VPLM

					if(sToObjectId != null && busObjPart != null && !VPLMIntegSessionUtils.isSynchronizing(inContext) && !VPLMIntegSessionUtils.isCallFromWebApplication() && VPLMIntegSessionUtils.isContextApplicationVPLM(inContext) && deleteResolvedVPLM != null && !deleteResolvedVPLM.isEmpty() && !deleteResolvedVPLM.equalsIgnoreCase("true")){
						// Reached only when the DELETE_RESOLVED_VPLM custom data is a non-empty
						// value other than "true", outside sync and web calls, and in a VPLM
						// application context.
						VPLMBusObject childSelectedObject = new VPLMBusObject(inContext, sToObjectId);
						if(childSelectedObject.exists() && childSelectedObject.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE) ){

							//Check if object is controlled by VPM or not
							if(VPMUtil.isVPMControlledObject(inContext, childSelectedObject)){

								// Mark the remaining Synch relations for update during sync
								Set<VPLMBusConnection> EBOMConnections = busObjPart.getIngoingConnections(relName, null);

								// Every remaining incoming connection of that type is marked for
								// update; the part is deleted only when none is left.
								for(VPLMBusConnection cnx : EBOMConnections) {
									VPLMxIntegrationUtilities.markForUpdateDuringSync(inContext, cnx);
								}
								
								// If no more relation ship Synch delete also the part.
								if (EBOMConnections.isEmpty()){ 

									//Do delete we disconnect first if needed to avoid cascade delete of projections and recreation of relatioShip AND delete (for Simulation only)
									if(VPLMIntegrationEnvVariable.isDisconnectBeforeDelete(inContext))
										busObjPart.disconnectAndDelete();
									else
										busObjPart.delete();
								}
							}
						}
					}

					// A transaction opened by the caller is left for the caller to commit.
					if (createdTransaction == -1) {
						VPLMIntegTraceUtil.traceMethodCall(inContext, "VPMBOMProcBase.mxMain", "Context.commit");
						inContext.commit();
						VPLMIntegTraceUtil.traceMethodReturn(inContext, "VPMBOMProcBase.mxMain", "Context.commit");
					}

				}
			}
		}
		catch (MatrixException e)
		{
			throw new VPLMIntegException(e);
		}
		finally
		{
			// A transaction this trigger started and did not commit is aborted.
			try {
				if (createdTransaction == -1 && inContext.isTransactionActive())
					inContext.abort();
			} catch (MatrixException e) {
				VPLMIntegTraceUtil.trace(inContext, "WARNING: Unable to abort transaction");
			}
		}
		// Always returns 0: this trigger never blocks the delete.
		return 0;
	}
}
