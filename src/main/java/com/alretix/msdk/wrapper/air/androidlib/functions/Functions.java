/*
 * Keeps one ready-made instance of each FREFunction implementation in a public static field, so
 * other code can hand the same object to the AIR runtime on every call instead of building a new
 * one. All instances are created together when this class is first initialized. Because each
 * instance is shared across calls, per-call data has to live in locals, as the request functions
 * do when they capture uuidParam in a final local for their callbacks.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREFunction;

public class Functions
{
	/**
	 * Each field has exactly the same name as its class; after new, Java reads that name as the
	 * type, so the initializer builds the class and does not refer to the field. The fields are
	 * not final, so assigning to one replaces that function for every later lookup.
	 */
	public static FREFunction ChangePlayerHandleFunction 
		= new ChangePlayerHandleFunction();
	
	public static FREFunction CloseSessionFunction 
		= new CloseSessionFunction();
	
	public static FREFunction CloseFacebookSessionFunction 
		= new CloseFacebookSessionFunction();
	
	public static FREFunction GetCurrentUserFunction 
		= new GetCurrentUserFunction();
	
	public static FREFunction GetFacebookFriendsFunction 
		= new GetFacebookFriendsFunction();
	
	public static FREFunction GetStrangersFunction 
		= new GetStrangersFunction();
	
	public static FREFunction GetUsersByIDsFunction 
		= new GetUsersByIDsFunction();
	
	public static FREFunction GetFriendsFunction 
		= new GetFriendsFunction();
	
	public static FREFunction GetNeighborsFunction 
		= new GetNeighborsFunction();
	
	public static FREFunction GetPlayerHandleFunction 
		= new GetPlayerHandleFunction();
	
	public static FREFunction GetRequestsByTypeFunction 
		= new GetRequestsByTypeFunction();
	
	public static FREFunction GetRequestsFunction 
		= new GetRequestsFunction();
	
	public static FREFunction GetSessionStateFunction 
		= new GetSessionStateFunction();
	
	public static FREFunction GetSessionTokenFunction 
		= new GetSessionTokenFunction();
	
	public static FREFunction GetUserPhotoThumbnailFunction 
		= new GetUserPhotoThumbnailFunction();
	
	public static FREFunction InitializeFunction 
		= new InitializeFunction();
	
	public static FREFunction IsSNAuthorizedFunction 
		= new IsSNAuthorizedFunction();
	
	public static FREFunction IsSNLoggedInFunction 
		= new IsSNLoggedInFunction();
	
	public static FREFunction OpenFacebookSessionFunction 
		= new OpenFacebookSessionFunction();
	
	public static FREFunction OpenSessionFunction 
		= new OpenSessionFunction();
	
	public static FREFunction PublishActivityFunction 
		= new PublishActivityFunction();
	
	public static FREFunction ReplyRequestsFunction 
		= new ReplyRequestsFunction();
	
	public static FREFunction SendRequestFunction 
		= new SendRequestFunction();
	
	public static FREFunction UnlockAchievementFunction 
		= new UnlockAchievementFunction();
	
	public static FREFunction ViewAchievementsFunction 
		= new ViewAchievementsFunction();
	
	public static FREFunction SetIDMappingConflictResolutionFunction 
		= new SetIDMappingConflictResolutionFunction();
	
	public static FREFunction SetRunFrameIntervalFunction 
		= new SetRunFrameIntervalFunction();
	
	public static FREFunction SetLeaderboardScoreFunction 
		= new SetLeaderboardScoreFunction();

}
