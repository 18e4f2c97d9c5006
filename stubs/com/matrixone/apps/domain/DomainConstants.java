// Stand-in for the PLM server: names of its schema.
package com.matrixone.apps.domain;

public interface DomainConstants {

	String RELATIONSHIP_PART_SPECIFICATION = "Part Specification";
}
