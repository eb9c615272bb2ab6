// Stand-in for the Adobe AIR runtime's FREObject (com.adobe.fre), which no registry serves.
// It keeps ActionScript values: ints, doubles, booleans, strings and objects (class name,
// constructor arguments, properties), and plays the small part of the extensions' ActionScript
// library that the Java asks for: CallbackHelper, an enum's value, toJSONString, fromJSONString.
package com.adobe.fre;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FREObject {
    static final String CALLBACK_HELPER = "com.alretix.msdk.utils.CallbackHelper";

    Object value;
    String className;
    FREObject[] constructorArgs = new FREObject[0];
    final Map<String, FREObject> properties = new LinkedHashMap<String, FREObject>();

    FREObject() {
    }

    private FREObject(Object value) {
        this.value = value;
    }

    /**
     * Unlike the AIR runtime, which throws FREWrongThreadException when a call comes from a thread
     * other than the one running the native function, this stub never checks the thread, here or
     * in any other method.
     */
    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    /**
     * The AIR runtime makes an instance of the named ActionScript class by running its
     * constructor; this stub runs no constructor and only records the class name and arguments,
     * except that a CallbackHelper is carried out here in Java.
     */
    public static FREObject newObject(String className, FREObject[] constructorArgs)
            throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException, FREWrongThreadException {
        FREObject object = new FREObject();
        object.className = className;
        if (constructorArgs != null) {
            object.constructorArgs = constructorArgs;
        }
        if (CALLBACK_HELPER.equals(className)) {
            // CallbackHelper(methodName, target, returnArray, params...) calls the method and
            // appends what it returns to returnArray.
            FREArray returnArray = (FREArray) constructorArgs[2];
            FREObject result = constructorArgs[1].callMethod(constructorArgs[0].getAsString(),
                    Arrays.copyOfRange(constructorArgs, 3, constructorArgs.length));
            if (result != null) {
                returnArray.items.add(result);
            }
        }
        return object;
    }

    /** An ActionScript value made from a JSON value: objects become Objects with those properties. */
    public static FREObject fromJSON(Object json) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            FREArray result = new FREArray();
            for (int i = 0; i < array.length(); i++) {
                result.items.add(fromJSON(array.opt(i)));
            }
            return result;
        }
        if (json instanceof JSONObject) {
            FREObject result = new FREObject();
            result.className = "Object";
            result.setFromJSON((JSONObject) json);
            return result;
        }
        if (json instanceof Number) {
            double d = ((Number) json).doubleValue();
            return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? new FREObject((int) d) : new FREObject(d);
        }
        return new FREObject(json);
    }

    private void setFromJSON(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            properties.put(key, fromJSON(json.opt(key)));
        }
    }

    /** This value as JSON; an enum object (no properties, one constructor argument) as its value. */
    public Object toJSON() {
        if (className == null) {
            return value;
        }
        if (properties.isEmpty() && constructorArgs.length == 1 && constructorArgs[0] != null) {
            return constructorArgs[0].toJSON();
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, FREObject> e : properties.entrySet()) {
            try {
                json.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue().toJSON());
            } catch (JSONException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return json;
    }

    public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (value instanceof Integer || (value instanceof Double && (Double) value == Math.rint((Double) value))) {
            return ((Number) value).intValue();
        }
        throw new FRETypeMismatchException("not an int: " + this);
    }

    public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        throw new FRETypeMismatchException("not a Number: " + this);
    }

    public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        throw new FRETypeMismatchException("not a Boolean: " + this);
    }

    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (value instanceof String) {
            return (String) value;
        }
        throw new FRETypeMismatchException("not a String: " + this);
    }

    public FREObject getProperty(String name)
            throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException, FREWrongThreadException {
        checkObject(name);
        return properties.get(name);
    }

    public void setProperty(String name, FREObject value)
            throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException, FREWrongThreadException {
        checkObject(name);
        properties.put(name, value);
    }

    /** The methods of the extensions' ActionScript objects: value, toJSONString, fromJSONString. */
    public FREObject callMethod(String methodName, FREObject[] args)
            throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException, FREWrongThreadException {
        // The AIR runtime calls any method the ActionScript object has; this stub knows only
        // value, toJSONString and fromJSONString and throws FREASErrorException for every other
        // name.
        checkObject(methodName);
        if ("value".equals(methodName)) {
            return properties.containsKey("value") ? properties.get("value")
                    : constructorArgs.length > 0 ? constructorArgs[0] : null;
        }
        if ("toJSONString".equals(methodName)) {
            return new FREObject(toJSON().toString());
        }
        if ("fromJSONString".equals(methodName)) {
            try {
                setFromJSON(new JSONObject(args[0].getAsString()));
            } catch (JSONException e) {
                throw new FREASErrorException(e.getMessage());
            }
            return null;
        }
        throw new FREASErrorException(className + " has no method " + methodName);
    }

    private void checkObject(String name) throws FRETypeMismatchException {
        if (className == null) {
            throw new FRETypeMismatchException(this + " has no member " + name);
        }
    }

    @Override
    public String toString() {
        if (className == null) {
            return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
        }
        StringBuilder s = new StringBuilder("Object".equals(className) ? "" : className);
        if (constructorArgs.length > 0) {
            s.append(Arrays.toString(constructorArgs).replace('[', '(').replace(']', ')'));
        }
        if (!properties.isEmpty() || s.length() == 0) {
            s.append(s.length() == 0 ? "" : " ").append(toJSON());
        }
        return s.toString();
    }
}
