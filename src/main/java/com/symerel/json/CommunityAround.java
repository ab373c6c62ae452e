/*
 * Data holder for communityId and communityName with a list of ChildType.
 */
package com.symerel.json;

import java.util.List;

public class CommunityAround {
	public String communityId;
	public String communityName;
	public List<ChildType> communityAround;
}
