/*
 * Holds one request's type, texts, IDs, recipients, sender and timestamp, and converts it to and
 * from JSON for the MSDKSerializable base. toJSONImpl writes every field but returns null when the
 * message is empty, or when a GIFT or STAFFING request has an empty type-specific ID. fromJSONImpl
 * fills the fields in place, keeping current values for absent strings. It reports
 * INVALID_ARGUMENT for a bad type or a failed parse of the nested recipients or sender.
 */
package com.alretix.msdk;

import org.json.JSONObject;

/**
 * MSDKRequest - A request with its data fields, serializable to and from JSON.
 */
public final class MSDKRequest extends MSDKSerializable {
	
	/**
	 * Defaults to GENERIC; fromJSONImpl replaces it by looking up the numeric type.
	 */
	private MSDKRequestType mType = MSDKRequestType.GENERIC;
    private String mMessage = "";
    private String mTitle = "";
    private String mGameData = "";
    private String mTrackingCode = "";
    private String mRequestID = "";
    private String mRequestTypeSpecificID = "";
    private String mRequestTypeUID = "";
    /**
     * Starts empty and is filled in place by fromJSONImpl, so items parsed later are appended to
     * whatever it already holds.
     */
    private MSDKArray mRecipients = new MSDKArray();
    private MSDKUser mSender = new MSDKUser();
    /**
     * No initializer, so it is 0 until set or parsed.
     */
    private long mTimestamp;
    
    // Serialization Fields
    private static final String JSON_REQUESTTYPE_KEY = "requestType";
    /**
     * Key names shared by toJSONImpl and fromJSONImpl; changing one changes the JSON format in
     * both directions.
     */
    private static final String JSON_MESSAGE_KEY = "message";
    private static final String JSON_TITLE_KEY = "title";
    private static final String JSON_GAMEDATA_KEY = "gameData";
    private static final String JSON_REQUEST_TYPE_SPECIFIC_ID_KEY = "requestTypeSpecificID";
    private static final String JSON_REQUEST_TYPE_UID_KEY = "requestTypeUID";
    private static final String JSON_TRACKINGCODE_KEY = "trackingCode";
    private static final String JSON_REQUESTID_KEY = "requestID";
    private static final String JSON_RECIPIENTS_KEY = "recipients";
    private static final String JSON_SENDER_KEY = "sender";
    private static final String JSON_TIMESTAMP_KEY = "timestamp";
    
    // NOTE: If private members are added to this class they must also be serialized within toJSONImpl!
    
    public MSDKRequestType getType(){
    	return this.mType;
    }
    
    public String getMessage() {
       return this.mMessage;
    }
    
    public String getTitle(){
    	return this.mTitle;
    }
    
    public String getGameData(){
    	return this.mGameData;
    }
    
    public String getTrackingCode(){
    	return this.mTrackingCode;
    }
    
    public String getRequestID(){
    	return this.mRequestID;
    }

    public String getRequestTypeSpecificID(){
    	return this.mRequestTypeSpecificID;
    }
    
    public String getRequestTypeUID(){
    	return this.mRequestTypeUID;
    }
    
    /**
     * Returns the held array itself, so pushes made through it change this request.
     */
    public MSDKArray getRecipients(){
    	return this.mRecipients;
    }
    
    public MSDKUser getSender(){
    	return this.mSender;
    }
    
    public long getTimestamp(){
    	return this.mTimestamp;
    }

    public void setType(MSDKRequestType type){
        this.mType = type;
    }

    public void setMessage(String message){
        this.mMessage = message;
    }

    public void setTitle(String title){
        this.mTitle = title;
    }

    public void setGameData(String gameData){
        this.mGameData = gameData;
    }

    public void setTrackingCode(String trackingCode){
        this.mTrackingCode = trackingCode;
    }

    public void setRequestID( String requestID){
        this.mRequestID = requestID;
    }

    public void setRequestTypeSpecificID(String requestTypeSpecificID){
        this.mRequestTypeSpecificID = requestTypeSpecificID;
    }

    public void setRequestTypeUID(String requestTypeUID){
        this.mRequestTypeUID = requestTypeUID;
    }

    /**
     * May be null: toJSONImpl then omits recipients, and in fromJSONImpl the resulting exception
     * becomes INVALID_ARGUMENT when recipients data is present.
     */
    public void setRecipients(MSDKArray recipients){
        this.mRecipients = recipients;
    }

    public void setSender(MSDKUser sender){
        this.mSender = sender;
    }

    /**
     * Takes an int that is widened into the long field, so only fromJSONImpl can set values beyond
     * the int range.
     */
    public void setTimestamp(int timestamp){
        this.mTimestamp = timestamp;
    }
    
    // NOTE: If private members are added to this class they must also be serialized within toJSONImpl!    
    
    @Override
    protected String getJSONObjectType() {
        return "MSDKRequest";
    }
    
    @Override
    protected JSONObject toJSONImpl(){
        JSONObject root = null;
        // Invalid data yields null instead of a partial object.
        if (!this.hasValidData()){
            root = null;
        } else {
            try {
                root = new JSONObject();
                // The type is written as its native int, the form fromJSONImpl reads back.
                root.putOpt(MSDKRequest.JSON_REQUESTTYPE_KEY, this.mType.getNative());
                // putOpt skips null values, so a string field set to null is left out of the JSON.
                root.putOpt(MSDKRequest.JSON_MESSAGE_KEY, this.mMessage);
                root.putOpt(MSDKRequest.JSON_TITLE_KEY, this.mTitle);
                root.putOpt(MSDKRequest.JSON_GAMEDATA_KEY, this.mGameData);
                root.putOpt(MSDKRequest.JSON_REQUEST_TYPE_SPECIFIC_ID_KEY, this.mRequestTypeSpecificID);
                root.putOpt(MSDKRequest.JSON_REQUEST_TYPE_UID_KEY, this.mRequestTypeUID);
                root.putOpt(MSDKRequest.JSON_TRACKINGCODE_KEY, this.mTrackingCode);
                root.putOpt(MSDKRequest.JSON_REQUESTID_KEY, this.mRequestID);
                root.putOpt(MSDKRequest.JSON_TIMESTAMP_KEY, this.mTimestamp);
                // Recipients are written only when the array is present and non-empty.
                if (this.mRecipients != null && !this.mRecipients.isEmpty()){
					root.putOpt(MSDKRequest.JSON_RECIPIENTS_KEY, this.mRecipients.toJSON());
                }
                if (this.mSender != null){
					root.putOpt(MSDKRequest.JSON_SENDER_KEY, this.mSender.toJSON());
                }
            } catch (Exception e){
                // Any failure while building discards the partial object, and the method returns
                // null.
                e.printStackTrace();
                root = null;
            }
        }
        return root;
    }

    /**
     * Message must be non-empty for every type; GIFT and STAFFING also need a type-specific ID.
     * For example, a GIFT with message "hi" and ID "" fails. The ID check compares only against
     * the empty string.
     */
    private boolean hasValidData(){
    	boolean ret = true;
    	// This tests to make sure message exists for all request types
    	if (this.mMessage == null || "".equals(this.mMessage)){
    		ret = false;
    	}
    	// This tests for gift or staffing request type data
    	if (this.mType == MSDKRequestType.GIFT || this.mType == MSDKRequestType.STAFFING){
    		if ("".equals(this.mRequestTypeSpecificID)){
    			ret = false;
    		}
    	}
    	return ret;    	
    }
    
    @Override
    protected MSDKStatus fromJSONImpl(JSONObject jsonObj){
        MSDKStatus status = MSDKStatus.SUCCESS;
        try {
            // A missing or non-numeric type gives -1 and INVALID_ARGUMENT, and so does a number
            // that matches no type. The string fields are still read, but recipients and sender
            // are skipped.
            int nativeType = jsonObj.optInt(MSDKRequest.JSON_REQUESTTYPE_KEY, -1);
            if (nativeType == -1){
                status = MSDKStatus.INVALID_ARGUMENT;
            }
            if (status == MSDKStatus.SUCCESS){
                this.mType = MSDKRequestType.getProxy(nativeType).getSingle();
                if (this.mType == null){
                    status = MSDKStatus.INVALID_ARGUMENT;
                }
            }
            // An absent timestamp resets the field to 0 rather than keeping the old value, unlike
            // the string fields below.
            this.mTimestamp = jsonObj.optLong(MSDKRequest.JSON_TIMESTAMP_KEY, 0);
            // With a null fallback, a missing key returns null, so the field keeps its current
            // value.
            String message = jsonObj.optString(MSDKRequest.JSON_MESSAGE_KEY, null);
            if (message != null){
                this.mMessage = message;
            }
            String title = jsonObj.optString(MSDKRequest.JSON_TITLE_KEY, null);
            if (title != null){
                this.mTitle = title;
            }
            String gameData = jsonObj.optString(MSDKRequest.JSON_GAMEDATA_KEY, null);
            if (gameData != null){
                this.mGameData = gameData;
            }
            String requestTypeSpecificID = jsonObj.optString(MSDKRequest.JSON_REQUEST_TYPE_SPECIFIC_ID_KEY, null);
            if (requestTypeSpecificID != null){
                this.mRequestTypeSpecificID = requestTypeSpecificID;
            }
            String requestTypeUID = jsonObj.optString(MSDKRequest.JSON_REQUEST_TYPE_UID_KEY, null);
            if (requestTypeUID != null){
                this.mRequestTypeUID = requestTypeUID;
            }
            String trackingCode = jsonObj.optString(MSDKRequest.JSON_TRACKINGCODE_KEY, null);
            if (trackingCode != null){
                this.mTrackingCode = trackingCode;
            }
            String requestID = jsonObj.optString(MSDKRequest.JSON_REQUESTID_KEY, null);
            if (requestID != null){
                this.mRequestID = requestID;
            }

            // Nested parts are parsed only while status is still SUCCESS, so a recipients failure
            // also skips the sender.
            if (status == MSDKStatus.SUCCESS){
                JSONObject arrayObj = jsonObj.optJSONObject(MSDKRequest.JSON_RECIPIENTS_KEY);
                if (arrayObj != null){
                    status = this.mRecipients.fromJSON(arrayObj);
                }
            }
            if (status == MSDKStatus.SUCCESS){
                JSONObject userObj = jsonObj.optJSONObject(MSDKRequest.JSON_SENDER_KEY);
                if (userObj != null){
                    status = this.mSender.fromJSON(userObj);
                }
            }
        } catch (Exception e){
            // Any exception, such as a null mRecipients or mSender set earlier, becomes
            // INVALID_ARGUMENT; fields already read stay changed.
            e.printStackTrace();
            status = MSDKStatus.INVALID_ARGUMENT;
        }
        return status;
    }
}
