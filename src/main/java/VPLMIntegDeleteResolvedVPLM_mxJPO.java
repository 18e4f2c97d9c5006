import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplmintegration.resolvedebom.VPLMIntegResolvedVPLMFactory;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Trigger deleting the resolved product structure of an object, run in the vplm vault and VPLM
 * application, with the caller's vault and application restored after.
 */
public class VPLMIntegDeleteResolvedVPLM_mxJPO {

	/**
	 * Instance state: cleared on each call, set by either start below and read for commit and abort.
	 */
	private boolean myTrans = false;
	PLMCoreModelerSession session = null;
	
	//When trigger is call
	public int deleteResolvedVPLM(final Context inContext, final String[] args) throws VPLMIntegException, MatrixException {
		myTrans = false;
		
		//Save current vault and application
		String vault = inContext.getVault().toString();
		// Saved so the caller's vault and application can be restored at the end.
		String oldApplication = inContext.getApplication();
		
		//Start a transaction for this trigger when the application is not VPLM
		if (null == oldApplication || !oldApplication.equalsIgnoreCase("VPLM")) {
			try {
				inContext.start(true);
				myTrans = true;
			}catch (Exception e) {
				VPLMIntegTraceUtil.trace(inContext, "WARNING: Unable to start new transaction");
			}

		}
		try {
			// The modeler session is taken only after switching to the vplm vault and VPLM
			// application.
			inContext.resetContext(inContext.getUser(), inContext.getPassword(), "vplm", "VPLM");
			session = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(inContext);
		} catch (Exception e1) {
			if (myTrans)
				inContext.abort();
			inContext.resetContext(inContext.getUser(), inContext.getPassword(), vault);
			VPLMIntegSessionUtils.setContextApplication(inContext, oldApplication);
			throw new VPLMIntegException(e1);
		}
		
		try {

			// Starts a transaction if none is active, for example when the application was already
			// VPLM or the first start failed.
			if (!inContext.isTransactionActive()) {
				myTrans = true;
				VPLMIntegTraceUtil.traceMethodCall(inContext, "VPLMIntegDeleteResolvedVPLM_mxJPO.deleteResolvedVPLM", "Context.start", true);
				inContext.start(true);
				VPLMIntegTraceUtil.traceMethodReturn(inContext, "VPLMIntegDeleteResolvedVPLM_mxJPO.deleteResolvedVPLM", "Context.start");
			}

			String objectIDToDelete = args[0];
			//Initialize the deleted object
			VPLMBusObject deleteObject = new VPLMBusObject(inContext, objectIDToDelete);

			VPLMIntegResolvedVPLMFactory factory = new VPLMIntegResolvedVPLMFactory();
			factory.initialize( session);
			// delete resolved Object
			boolean isDone = factory.deleteResolvedProductStructure(inContext, deleteObject);

			if ( isDone)
				VPLMIntegTraceUtil.trace(inContext,"[VPLMIntegDeleteResolvedVPLM_mxJPO::deleteResolvedVPLM] --> Resolved Product Structure deleted: ");

			
			// Commits only a transaction this method started, and only when the factory reports
			// the structure was deleted; otherwise that transaction is aborted.
			if (myTrans && isDone) {
				VPLMIntegTraceUtil.traceMethodCall(inContext, "VPLMIntegDeleteResolvedVPLM_mxJPO.deleteResolvedVPLM", "Context.commit");
				inContext.commit();
				VPLMIntegTraceUtil.traceMethodReturn(inContext, "VPLMIntegDeleteResolvedVPLM_mxJPO.deleteResolvedVPLM", "Context.commit");
			} else if (myTrans)
				inContext.abort();
			
		} catch (Exception  e) {
			// Aborts only this method's own transaction and restores the caller's vault and
			// application before rethrowing.
			if (myTrans)
				inContext.abort();
			inContext.resetContext(inContext.getUser(), inContext.getPassword(), vault);
			VPLMIntegSessionUtils.setContextApplication(inContext, oldApplication);

			throw new VPLMIntegException("Error while deleting Resolved Product Structure", e);
			
		}

		// Reached only on success; after a failure, the catch blocks above restore the context.
		try {
			//Set previous context
			inContext.resetContext(inContext.getUser(), inContext.getPassword(), vault);
			VPLMIntegSessionUtils.setContextApplication(inContext, oldApplication);
			
		} catch (Exception e) {
			// For any other error
			throw new VPLMIntegException(e);
		}
		
		return 0;
	}

	//When to test use API 
	public int deleteResolvedVPLM(final Context inContext, final String objectIDToDelete) throws VPLMIntegException, MatrixException {
		// Wraps the id as args[0] for the trigger entry point.
		return deleteResolvedVPLM(inContext, new String[]{objectIDToDelete});
	}
	
}
