/*
 * Plain holder of Facebook profile strings plus a raw JSON response object; every field is public
 * and mutable.
 */
package com.lorritix.autoapp.thirdlogin.facebookSignIn;

import org.json.JSONObject;

public class FacebookUser {
	public String facebookID;

	public String gender;
	public String name;
	public String email;
	public String about;
	public String bio;
	public String profilePic;
	public String coverPicUrl;
	public JSONObject response;


}
