package com.alretix.msdk;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A typed array that controls how its values are stored and serialized/deserialized.
 */
public final class MSDKArray extends MSDKSerializable {

    // This array stores the actual data of this array.
    private ArrayList<Object> mArray = new ArrayList<Object>();

    // Stores the type of this array so that we can determine if we are allowed to insert new values later.
    private Class<?> mType = null;

    /**
     * The JSON key under which the elements are stored.
     */
    private static final String JSON_ARRAY_DATA_KEY = "data";

    /**
     * Null until the first element is pushed or read.
     */
    Class<?> getValueType(){
        return mType;
    }

    public boolean isEmpty(){
        return mArray.isEmpty();
    }

    public int size(){
        return mArray.size();
    }

    /**
     * The cast is unchecked. Callers must know the array holds Strings.
     */
    public String getValueAt(int index) {
        return (String)mArray.get(index);
    }

    /**
     * The first accepted push fixes the element type. A null value, or a value of another type,
     * returns INVALID_ARGUMENT and leaves the array unchanged. The other push methods follow the
     * same rule.
     */
    public MSDKStatus pushValue(String value) {
        MSDKStatus status = MSDKStatus.SUCCESS;
        if (value == null)
            status = MSDKStatus.INVALID_ARGUMENT;
        else if ((mType != null) && (!mType.equals(String.class))) {
            status = MSDKStatus.INVALID_ARGUMENT;
        } else {
            mType = String.class;
            mArray.add(value);
        }
        return status;
    }

    public MSDKUser getUserValueAt(int index) {
        return (MSDKUser)mArray.get(index);
    }
    public MSDKStatus pushUserValue(MSDKUser user) {
        MSDKStatus status = MSDKStatus.SUCCESS;
        if (user == null)
            status = MSDKStatus.INVALID_ARGUMENT;
        else if ((mType != null) && (!mType.equals(MSDKUser.class))) {
            status = MSDKStatus.INVALID_ARGUMENT;
        } else {
            mType = MSDKUser.class;
            mArray.add(user);
        }
        return status;
    }

    public MSDKRequest getRequestValueAt(int index) {
        return (MSDKRequest)mArray.get(index);
    }
    public MSDKStatus pushRequestValue(MSDKRequest request) {
        MSDKStatus status = MSDKStatus.SUCCESS;
        if (request == null)
            status = MSDKStatus.INVALID_ARGUMENT;
        else if ((mType != null) && (!mType.equals(MSDKRequest.class))) {
            status = MSDKStatus.INVALID_ARGUMENT;
        } else {
            mType = MSDKRequest.class;
            mArray.add(request);
        }
        return status;
    }

    /**
     * Returns the fallback for a non-Integer element. An index out of range still throws.
     */
    public int getIntegerAt(int index, int fallback) {
        Object o = mArray.get(index);
        if (!o.getClass().equals(Integer.class))
            return fallback;
        else
            return (Integer)o;
    }
    public MSDKStatus pushIntegerValue(int value) {
        MSDKStatus status = MSDKStatus.SUCCESS;
        if ((mType != null) && (!mType.equals(Integer.class))) {
            status = MSDKStatus.INVALID_ARGUMENT;
        } else {
            mType = Integer.class;
            mArray.add(value);
        }
        return status;
    }

    /**
     * Returns null, not an empty array, when the type is not String, including while the array is
     * still empty.
     */
    public String[] toStringArray(){
        String[] retArr = null;
        if ((mType != null) && (mType.equals(String.class))){
            Object[] objs = mArray.toArray();
            retArr = Arrays.copyOf(objs, objs.length, String[].class);
        }
        return retArr;
    }

    public MSDKUser[] toMSDKUserArray(){
        MSDKUser[] retArr = null;
        if ((mType != null) && (mType.equals(MSDKUser.class))){
            Object[] objs = mArray.toArray();
            retArr = Arrays.copyOf(objs, objs.length, MSDKUser[].class);
        }
        return retArr;
    }

    public MSDKRequest[] toMSDKRequestArray(){
        MSDKRequest[] retArr = null;
        if ((mType != null) && (mType.equals(MSDKRequest.class))){
            Object[] objs = mArray.toArray();
            retArr = Arrays.copyOf(objs, objs.length, MSDKRequest[].class);
        }
        return retArr;
    }

    @Override
    protected String getJSONObjectType() {
        return "MSDKArray";
    }

    /** Attempts to convert the given JSONObject into a MSDKUser */
    private MSDKStatus jsonObjectToUser(JSONObject obj) {
        // The user is added only when it parses. A failed parse leaves the array unchanged.
        MSDKStatus status = MSDKStatus.INVALID_ARGUMENT;
        MSDKUser user = new MSDKUser();
        if (user.fromJSON(obj) == MSDKStatus.SUCCESS){
            mArray.add(user);
            status = MSDKStatus.SUCCESS;
        }
        return status;
    }

    /** Attempts to convert the given JSONObject into a MSDKRequest */
    private MSDKStatus jsonObjectToRequest(JSONObject obj){
        MSDKStatus status = MSDKStatus.INVALID_ARGUMENT;
        MSDKRequest request = new MSDKRequest();
        if (request.fromJSON(obj) == MSDKStatus.SUCCESS){
            mArray.add(request);
            status = MSDKStatus.SUCCESS;
        }
        return status;
    }

    @Override
    protected MSDKStatus fromJSONImpl(JSONObject jsonObj){
        // The array is appended to. If mType was already set, that type governs every element
        // read.
        MSDKStatus status = MSDKStatus.INVALID_ARGUMENT; // default to a failure in case anything is invalid or unexpected
        JSONArray arrayObj = jsonObj.optJSONArray(MSDKArray.JSON_ARRAY_DATA_KEY);
        // An absent or empty "data" array returns INVALID_ARGUMENT. toJSONImpl never writes an
        // empty one.
        if (arrayObj != null && arrayObj.length() > 0){
            Class<?> c;
            Object obj;
            int size = arrayObj.length();
            for (int i=0; i<size; ++i){
                obj = arrayObj.opt(i);
                if (obj == null)
                    break;
                c = obj.getClass();
                if (c == null)
                    break;
                // The first element decides the type. An object is tried as a user and then as a
                // request, so one valid as both becomes a user. Anything else is kept as-is.
                if (mType == null)
                {
                    // first time we have to determine what class the array should be filled with
                    if (c.equals(JSONObject.class)){
                        // attempt to convert the JSON object into a MSDKUser
                        status = this.jsonObjectToUser((JSONObject)obj);
                        if (status == MSDKStatus.SUCCESS){
                            mType = MSDKUser.class;
                        }
                        else {
                            // if that didn't work try to convert it to a MSDKRequest
                            status = this.jsonObjectToRequest((JSONObject)obj);
                            if (status == MSDKStatus.SUCCESS){
                                mType = MSDKRequest.class;
                            }
                        }
                    }
                    else {
                        // simple primitive data type, java should be able to deserialize this properly already
                        mArray.add(obj);
                        // The type becomes the element's runtime class, such as String or Integer.
                        mType = c;
                        status = MSDKStatus.SUCCESS;
                    }
                }
                else {
                    // depending on our previously set type we will call into a helper function
                    // to handle reading in the data correctly
                    if (mType.equals(MSDKUser.class)){
                        status = this.jsonObjectToUser((JSONObject)obj);
                    }
                    else if (mType.equals(MSDKRequest.class)){
                        status = this.jsonObjectToRequest((JSONObject)obj);
                    }
                    else if (!c.equals(JSONObject.class)){
                        // simple primitive data type, java should be able to deserialize this properly already
                        mArray.add(obj);
                        status = MSDKStatus.SUCCESS;
                    }
                } // end if 
                // Stops at the first failure. Elements added before it stay in the array.
                if (status != MSDKStatus.SUCCESS)
                    break;
            } // end for
        } // end if
        return status;
    }

    @Override
    protected JSONObject toJSONImpl(){
        JSONObject root = null;
        if (mType != null) {
            try {
                JSONArray arrayObj = new JSONArray();
                // Users and requests serialize themselves. Any whose toJSON returns null, such as
                // a request without a message, is dropped.
                if (MSDKSerializable.class.isAssignableFrom(mType)){
                    // we have a MSDKSerializable type so call toJSON on each Object, validating as we go.
                    for (Object obj : mArray)
                    {
                        MSDKSerializable element = (MSDKSerializable)obj;
                        JSONObject jsonObj = element.toJSON();
                        if (jsonObj != null)
                            arrayObj.put(jsonObj);
                    }
                } // end if
                else {
                    for (Object obj : mArray)
                    {
                        // The cast checks that each element matches the recorded type.
                        arrayObj.put(mType.cast(obj));
                    }
                }
                // When nothing was written, the result is null rather than an empty "data" array.
                if (arrayObj.length() > 0)
                    root = new JSONObject().putOpt(MSDKArray.JSON_ARRAY_DATA_KEY, arrayObj);
            } catch (Exception e){
                e.printStackTrace();
            }
        } // end if
        return root;
    }
}
