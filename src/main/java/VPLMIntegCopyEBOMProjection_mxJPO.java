/*
 * Copies EBOM projections when a part is revised, so the next revision's EBOM connections point at
 * the same projected instances as the old ones. For each outgoing navigation connection of the
 * revised part, it finds the connection on the next revision with the same logical id. Each
 * mapping-relation projection on the old connection is then recreated on the new one, with its
 * attributes, unless the new connection already projects to that instance. When resolved EBOM is
 * active, the target instance is found again through the original instance physical id. If that
 * fails, the configured reference under the part's AssemblyPart Specification is expanded with its
 * compiled filter.
 */
import com.dassault_systemes.vplm.data.interfaces.IPLMExpandFilter;
import com.dassault_systemes.vplm.data.interfaces.IPLMxExpandNode;
import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplm.modeler.entity.PLMxSemanticRelation;
import com.dassault_systemes.vplm.modeler.interfaces.IPLMCoreExpand;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler;
import com.matrixone.vplmintegration.util.MatrixUtil;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Part Revise trigger : copies the EBOM projections of the revised part's EBOM connections
 * onto the matching EBOM connections of its next revision.
 * 
 */
public class VPLMIntegCopyEBOMProjection_mxJPO {


    /**
     * Expand filter applying the compiled configuration filter of an AssemblyPartSpecReference.
     */
    private class VPLMIntegAssemblyPartSpecExpandFilter implements IPLMExpandFilter
    {
    
        /** Compiled binary of the filter */
        private String compiledBinary;
        /** AssemblyPartSpecReference PLMId */
        private String assemblyPartSpecRefPLMId;
    
        /**
         * Constructor.
         */
        VPLMIntegAssemblyPartSpecExpandFilter(String assemblyPartSpecRefPLMId,String compiledBinary)
        {
            // The compiled form is kept exactly as read from the APS attribute and written into
            // the filter text unchanged.
            this.compiledBinary = compiledBinary;
            this.assemblyPartSpecRefPLMId = assemblyPartSpecRefPLMId;
        }

        @Override
        public String toPLMQLFormat(Map filterParams)
        {
            // The filter parameters are ignored; for a PLMId "A" and compiled form "0F" the clause
            // is " CONFIG_FILTER A COMPILED_FORM(x'0F')".
            return " CONFIG_FILTER " + assemblyPartSpecRefPLMId+ " COMPILED_FORM(x'" + compiledBinary +"')"; //$NON-NLS-1$ //$NON-NLS-2$
    
        }
    
    }
    
    
    /**
     * Reads the APS compiled filter, wraps it in a single-element filter array and expands refObj
     * through the product authoring modeler. Any exception, including a failing cast or modeler
     * lookup, is rethrown as VPLMIntegException.
     */
    private IPLMxExpandNode applyFilterOnReference(Context inContext, VPLMBusObject refObj,
			VPLMBusObject apsObj, PLMCoreModelerSession modelerSession) throws VPLMIntegException {

    	try {
			String filterCompiledForm = apsObj
					.getSelectableValue("attribute[AssemblyPartSpecReference.V_FilterCompiledForm]");
			IPLMCoreExpand productAuthoringModeler = (IPLMCoreExpand) (modelerSession
					.getModeler("com.dassault_systemes.vplm.productAuthoring.implementation.VPLMProductAuthoring"));
	
			IPLMExpandFilter[] filter = new IPLMExpandFilter[1];
			filter[0] = new VPLMIntegAssemblyPartSpecExpandFilter(apsObj.getIdForVPM(modelerSession), filterCompiledForm);
	
			// Only the root node is returned; the caller walks its direct children to find a
			// candidate instance.
			return (IPLMxExpandNode) productAuthoringModeler.expand(refObj.getIdForVPM(modelerSession),
					filter, -1, 2).getRoot();
    	}catch ( Exception e) {
			throw new VPLMIntegException(e);
		}
    }
    
    /**
     * Returns the reference reached through the first relation whose role is WSPPvsRoot, ignoring
     * case. Only the relations of the first connection group returned for the APS are searched.
     * The result is null when there are no relations or when none has that role.
     */
    private PLMxReferenceEntity getConfiguredReferenceFromAPS(PLMxReferenceEntity apsRef, PLMxIntegUtilityModeler utilityModeler, PLMCoreModelerSession session) throws VPLMIntegException{
    	PLMxReferenceEntity returnedRef = null;
    	// browse the relations and return the reference pointed by the WSPPvsRoot one
    	
    	PLMxSemanticRelation[] rels = utilityModeler.getConnections(apsRef)[0].getRelations();
    	
    	if(rels.length!=0){
    		for (PLMxSemanticRelation plmxRelationship : rels) {
    			if(plmxRelationship.getRole().equalsIgnoreCase("WSPPvsRoot")){ //$NON-NLS-1$
    				// The first path element holds the reference's PLMId, which is then loaded as
    				// a full entity through VPMUtil.
    				String cfgSpecRelPLMID = plmxRelationship.getPath()[0].getPLMIdentifier();
    				
    				List<String> listIdVPM = new ArrayList<String>();
    				listIdVPM.add(cfgSpecRelPLMID);
    				Map entities = VPMUtil.loadVPLMEntities(session, listIdVPM);
    				returnedRef = (PLMxReferenceEntity)entities.get(cfgSpecRelPLMID);
    				return returnedRef;
    			}
    		}
    	}else{
    		return null; //Emancipate is chosen, we return null reference
    	}
    	// Reached only when relations exist but none matches the role, so the result is still
    	// null.
    	return returnedRef;
    }
    
    /**
     * Trigger entry point; args[0] is the revised part id. Nothing is done in JPO unit-test mode,
     * for a null or empty id, without a next revision, or when the part is not eligible.
     */
    public void copyEBOMProjection(Context inContext, String[] args) throws VPLMIntegException {

    	try{
    		if(!VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(inContext)){
				String sPIDRevisedObj = args[0];
				if (sPIDRevisedObj == null || sPIDRevisedObj.isEmpty()) {
					return;
				}
				VPLMBusObject busObjectRevised = new VPLMBusObject(inContext, sPIDRevisedObj);
	    		
				//Get the next revision of the revised part
				VPLMBusObject newRevObj = busObjectRevised.getRevisionNextObject();
				if (null != newRevObj) {
					VPLMIntegParamObject paramMatrix = VPLMIntegParamObject.getInstance(
							inContext, "VPLMInteg-SynchParameters", "vplm");

					//Eligible
					if( MatrixUtil.isPartTriggerNeedToBeExecuted(inContext, busObjectRevised, paramMatrix)){

						// The navigation relation depends on the part's basic type, and the
						// mapping relation on that navigation relation; a null mapping means there
						// is no projection to copy.
						String strRelBusName = paramMatrix.getNavigationRelation(inContext, busObjectRevised.getBasicTypeName());
						String strMappingRelName = paramMatrix.getMappingRelationForRel(inContext, strRelBusName, true);
						if (strMappingRelName != null) {

							Set<VPLMBusConnection> setOriginalEBOMConnections =  busObjectRevised.getOutgoingConnections(strRelBusName, null);
							Set<VPLMBusConnection> newEBOMConnections =  newRevObj.getOutgoingConnections(strRelBusName, null);
							
							// Old and new connections are paired by logical id; if two new
							// connections share one, the later put wins.
							Map<String, String> newConnectionIdByLogicalId = new HashMap<String, String>();
							for (VPLMBusConnection bc : newEBOMConnections){
								newConnectionIdByLogicalId.put(bc.getSelectableValue("logicalid"), bc.getSelectableValue("id"));
							}

							Iterator<VPLMBusConnection> iterator = setOriginalEBOMConnections.iterator();
							//Browse all EBOM connections of the revised part
							while (iterator.hasNext()) {

								VPLMBusConnection bc = iterator.next();
								Set<VPLMBusConnection> setEBOMProjection = bc.getOutgoingConnections (strMappingRelName, null);

								String sIdNewEBOM = newConnectionIdByLogicalId.get(bc.getSelectableValue("logicalid"));
								// A connection with no match in the new revision is skipped.
								if (null == sIdNewEBOM)
									continue;
								VPLMBusConnection newEBOMConnection = new VPLMBusConnection(inContext, sIdNewEBOM);

								//Copy each projection of the old revision connection to the new revision connection
								Iterator<VPLMBusConnection> projectionIterator = setEBOMProjection.iterator();
								while (projectionIterator.hasNext()) {

									VPLMBusConnection oldProjectionConnection = projectionIterator.next();                		

									VPLMBusConnection instanceRelated = null;
									// With resolved EBOM, the target may be null, and then this
									// projection is skipped.
									if(VPLMIntegrationEnvVariable.isResolvedEBOMActivate(inContext)){
										instanceRelated = copyResolvedEBOMProjection(inContext, busObjectRevised, oldProjectionConnection);
									}else
										instanceRelated = oldProjectionConnection.getForesideConnection(); 

									if (null != instanceRelated){

										//Test if Projection already exists or not
										if (!newEBOMConnection.matchWith("frommid[" + strMappingRelName + "].torel.physicalid == " + "const'" + instanceRelated.getIdPhysical() + "'")) {
											try {
												// Connection and attribute writes run as super user;
												// the finally block pops the context even when
												// either step fails.
												VPLMIntegSessionUtils.pushContextSuperUser(inContext);
												VPLMBusConnection newProjectionConnection = newEBOMConnection.addOutgoingRelatedEntity(strMappingRelName, instanceRelated, null, null);

												// Copy the old projection attributes except the original instance id
												Map<String, String> mapAttributes = new DomainRelationship(oldProjectionConnection.getIdForADK()).getAttributeMap(inContext, true);
												if (mapAttributes != null){
													// The new projection is not given the old
													// projection's original instance id value; every
													// other attribute is copied.
													mapAttributes.remove("VPLMInteg-OriginalInstancePhysicalId");
												}
												DomainRelationship.setAttributeValues(inContext, newProjectionConnection.getIdForADK(), mapAttributes);

											}finally {
												VPLMIntegSessionUtils.popContext(inContext);
											}
										}

									}
								}
							}                	
						}
					}
				}
				
			}
    	}
		catch (MatrixException e)
		{
		    // MatrixExceptions are wrapped, and VPLMIntegException from the helpers passes through
		    // unchanged.
		    throw new VPLMIntegException(e);
		}
    }
    
    /**
     * Returns the instance a resolved projection should point to. It does so only when the part
     * has exactly one AssemblyPart Specification and one Part Specification connection and the old
     * projection carries the original-instance interface; otherwise it returns null.
     */
    private VPLMBusConnection copyResolvedEBOMProjection(Context inContext, VPLMBusObject busObjectPart,
			VPLMBusConnection oldProjectionConnection) throws VPLMIntegException {

    	VPLMBusConnection instanceRelated = null;

    	// we manage Resolved EBOM now
    	if (busObjectPart.getOutgoingConnections("AssemblyPart Specification", null).size() == 1
    			&& busObjectPart.getOutgoingConnections(DomainConstants.RELATIONSHIP_PART_SPECIFICATION, null).size() == 1) {

    		if (oldProjectionConnection.matchWithInterfaces("VPLMIntegItf-OriginalInstanceProjection")) {

    			// we search connection with a physicalid equal to
				// oldProjectionConnection.Attribut[VPLMInteg-OriginalInstancePhysicalId]
				// if none found search projected instances with same
				// logicalID from reference mastered in resolvedPart with AP
				// compiled
				PLMxIntegUtilityModeler utilityModeler = null;
				PLMCoreModelerSession session = null;

				try {
					// A new modeler session is opened from the context; any failure here is
					// reported without the underlying cause.
					session = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(inContext);
					session.openSession();
					utilityModeler = (PLMxIntegUtilityModeler) (Object) session.getModeler("com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler");
				} catch (Exception e) {
					throw new VPLMIntegException("Unable to initialize PLMCore modeler session");
				}

				Map<String, String> mapAttributes = oldProjectionConnection.getSelectablesValue(Arrays.asList(
						"attribute[VPLMInteg-OriginalInstancePhysicalId]", "torel.logicalid"));
				String oldOriginalInstancePhysicalId = mapAttributes.get("attribute[VPLMInteg-OriginalInstancePhysicalId]");
				String logicalId = mapAttributes.get("torel.logicalid");

				// This query only checks that a connection with the stored original physical id
				// still exists.
				Set<VPLMBusConnection> originalConnections = VPLMBusConnection.findConnections(inContext, null,
						"physicalid==const'" + oldOriginalInstancePhysicalId + "'", null);

				if (null != originalConnections && !originalConnections.isEmpty()) {
					VPLMBusConnection originalConnection = new VPLMBusConnection(inContext,
							oldOriginalInstancePhysicalId);
					// The original instance is reused only if it is a PLM instance type and its
					// logical id equals the old projection target's, ignoring case.
					if (utilityModeler.isPLMInstanceType(inContext, originalConnection.getIdForVPM(session))
							&& originalConnection.getSelectableValue("logicalid").equalsIgnoreCase(logicalId)) {
						instanceRelated = originalConnection;
					} else {
						
						// The first related AssemblyPartSpecReference object is taken as the APS
						// whose filter drives the expand.
						VPLMBusObject busObjectAPS = (VPLMBusObject) busObjectPart
								.getOutgoingRelatedObjects("AssemblyPart Specification", null,
										"AssemblyPartSpecReference", null).keySet().iterator().next();
						PLMxReferenceEntity apsRef = (PLMxReferenceEntity) busObjectAPS.getHandlerForVPM(session);
						PLMxReferenceEntity configuredPartRef = getConfiguredReferenceFromAPS(apsRef, utilityModeler, session);
						
						// An emancipated APS gives no reference, so there is nothing to expand.
						IPLMxExpandNode root = null == configuredPartRef ? null : applyFilterOnReference(inContext, new VPLMBusObject(inContext, configuredPartRef), busObjectAPS, session);
				
						Enumeration childNodes = null == root ? null : root.getChildren();
						
						// The loop stops at the first child whose instance logical id matches the
						// old target's, ignoring case; later children are not examined.
						while (childNodes != null && childNodes.hasMoreElements() && instanceRelated == null) {
	
							IPLMxExpandNode expandedNode = (IPLMxExpandNode) childNodes.nextElement();
							expandedNode.getRefAttributeValue(
									"Ext(SynchroEBOMExtension/SynchroEBOMExt).V_InEBOMUser");
							String instancePLMID = expandedNode.getInstPLMID();
							// The expand node gives a PLMId, which is turned into a physical id so
							// a Matrix connection can be opened for the comparison.
							String physicalId = VPMUtil.getPhysicalIdFromPLMID(instancePLMID);
	
							VPLMBusConnection instanceRelatedCandidate = new VPLMBusConnection(inContext,
									physicalId);
							if (instanceRelatedCandidate.getSelectableValue("logicalid")
									.equalsIgnoreCase(logicalId)) {
								// this is the good
								instanceRelated = instanceRelatedCandidate;
							}
						}
					}
				}

			}
		}
		// Null when the preconditions fail, the original instance is gone, or no expanded child
		// matches; the caller then creates no projection.
		return instanceRelated;
	}

}
