/*
 * Column names and constants for event attendee rows. The POS_ values index FIELDS, and the
 * STATUS_ and RELATIONSHIP_ codes are values for the status and relationship columns.
 */
package com.belbelor;

public interface ATT
{
	String[] FIELDS =
	{
		"attendeeEmail",
		"attendeeName",
		"attendeeStatus",
		"attendeeRelationship",
		"_id",
		"event_id"
	};
		
	/**
	 * Each index must match the order of FIELDS, so reordering the array shifts every position.
	 */
	int POS_EMAIL	= 0;
	int POS_NAME	= 1;
	int POS_STATUS	= 2;
	int POS_REL	= 3;
	int POS_ID	= 4;
	int POS_EVENT_ID = 5;
	
	int STATUS_NONE      = 0;
	int STATUS_ACCEPTED  = 1;
	int STATUS_DECLINED  = 2;
	int STATUS_INVITED   = 3;
	int STATUS_TENTATIVE = 4;
	
	String         STATUS     = "attendeeStatus";
	
	int RELATIONSHIP_NONE      = 0;
	int RELATIONSHIP_ATTENDEE  = 1;
	int RELATIONSHIP_ORGANIZER = 2;
	
	String RELATIONSHIP = "attendeeRelationship";
	
	int RELATIONSHIP_ROLE_ATT = 11;
	int RELATIONSHIP_ROLE_OWN = 13;
	
	String NAME  = "attendeeName";
	String EMAIL = "attendeeEmail";
	
	String ROLE_ORG = "ORGANIZER";
	String ROLE_ATT = "ATTENDEE";
	String ROLE_OWN = "OWNER";
}
