// Stand-in for the Adobe AIR runtime's FREArray (com.adobe.fre), which no registry serves.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;

public class FREArray extends FREObject {
    final List<FREObject> items = new ArrayList<FREObject>();

    FREArray() {
        className = "Array";
    }

    public static FREArray newArray(int numElements) throws FREASErrorException, FREWrongThreadException {
        FREArray array = new FREArray();
        array.setSize(numElements);
        return array;
    }

    public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
        return items.size();
    }

    private void setSize(long length) {
        while (items.size() > length) {
            items.remove(items.size() - 1);
        }
        while (items.size() < length) {
            items.add(null);
        }
    }

    public FREObject getObjectAt(long index) throws FREInvalidObjectException, FREWrongThreadException {
        return index < items.size() ? items.get((int) index) : null;
    }

    public void setObjectAt(long index, FREObject value)
            throws FREInvalidObjectException, FRETypeMismatchException, FREWrongThreadException {
        if (index >= items.size()) {
            setSize(index + 1);
        }
        items.set((int) index, value);
    }

    /**
     * Robolectric-free JSON rendering with empty slots as JSONObject.NULL; AIR's FREObject API has
     * no toJSON, so this method exists only in the stub.
     */
    @Override
    public Object toJSON() {
        org.json.JSONArray json = new org.json.JSONArray();
        for (FREObject item : items) {
            json.put(item == null ? org.json.JSONObject.NULL : item.toJSON());
        }
        return json;
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
