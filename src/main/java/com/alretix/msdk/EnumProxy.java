package com.alretix.msdk;

import java.util.EnumSet;
import java.util.Iterator;

/**
 * A class used to proxy all MSDK Enums. It supports masking/bitfields.
 */
public class EnumProxy<T extends Enum<T> & INativeEnum> implements INativeEnum {
    /**
     * The proxy holds zero or more constants of one enum. Its native value is the OR of their
     * values.
     */
    private Class<T> enumClass;
    private EnumSet<T> enumSet;

    /** INTEGER
     * Constructs an EnumProxy of the given type
     * @param intValue that this Enum will represent
     * @param eClass the Java class type of the enum
     */
    public EnumProxy(int intValue, Class<T> eClass){
        enumClass = eClass;
        enumSet = EnumSet.noneOf(eClass);
        // Non-maskable enums take the first constant with an equal value and stop. Maskable enums
        // match 0 only to a constant valued 0; otherwise they collect every constant sharing a
        // bit. For example, MSDKFriendFilter 6 decodes to BY_HAS_PLAYED_EVER and
        // BY_HAS_PLAYED_RECENTLY. An int that matches nothing leaves the set empty.
        for (T val : eClass.getEnumConstants()){
            int enumIntValue = val.getNative();
            Boolean isMaskable = val.isMaskable();
            if (isMaskable) {
                if (intValue == 0){
                    if (intValue == enumIntValue){
                        // Fast path - found match, add to the set and return
                        enumSet.add(val);
                        return;
                    }
                } // end if (intValue == 0)
                else {
                    // -1 has every bit set and would match any mask, so it is excluded.
                    if (((intValue & enumIntValue) != 0) && enumIntValue != -1){
                        // Bit is set in the mask, add to the set and keep looking
                        enumSet.add(val);
                    }
                }
            } // end if (isMaskable)
            else {
                if (enumIntValue == intValue){
                    // Fast path - found match, add to the set and return
                    enumSet.add(val);
                    return;
                }
            }
        }
    }

    /**
     * Constructs an EnumProxy of the given type
     * @param value that this Enum will represent
     * @param eClass the Java class type of the enum
     */
    public EnumProxy(T value, Class<T> eClass){

        enumClass = eClass;
        enumSet = EnumSet.noneOf(eClass);
        enumSet.add(value);
    }

    /**
     * Constructs an EnumProxy of the given type
     * @param esValue that this Enum will represent
     * @param eClass the Java class type of the enum
     */
    public EnumProxy(EnumSet<T> esValue, Class<T> eClass){

        enumClass = eClass;
        // The given set is stored directly, so later changes to it by the caller are visible here.
        // getNative treats a null set as 0.
        enumSet = esValue;
    }

    @Override
    public int getNative() {
        // ORs the members together and skips -1. An empty set yields 0.
        int ret = 0;
        if (enumSet != null){
            for (T val : enumSet){
                int enumIntValue = val.getNative();
                if (enumIntValue != -1){
                    ret |= enumIntValue;
                }
            }
        }
        return ret;
    }

    /**
     * EnumSet iterates in declaration order, so with several members the earliest declared one is
     * returned. An empty set returns null.
     */
    public T getSingle() {
        Iterator<T> iterator = enumSet.iterator();
        if (iterator.hasNext()){
            // Only the first value is returned if multiple options exist
            return iterator.next();
        }
        return null;
    }
    
    /**
     * Equality compares the combined ints, not the sets. Any two selections with the same OR
     * compare equal.
     */
    public Boolean isEqual(T otherVal) {
        int enumIntValue = this.getNative();
        int otherIntValue = otherVal.getNative();
        return enumIntValue == otherIntValue;
    }
    
    public Boolean isEqual(EnumProxy<T> otherVal) {
        int enumIntValue = this.getNative();
        int otherIntValue = otherVal.getNative();
        return enumIntValue == otherIntValue;
    }
    
    public Boolean isEqual(int otherIntValue) {
        int enumIntValue = this.getNative();
        return enumIntValue == otherIntValue;
    }
    
    /**
     * True when any bit is shared. An operand of 0 always gives false.
     */
    public Boolean hasMask(T otherVal) {
        int enumIntValue = this.getNative();
        int otherIntValue = otherVal.getNative();
        return (enumIntValue & otherIntValue) != 0;
    }

    public Boolean hasMask(EnumProxy<T> otherVal) {
        int enumIntValue = this.getNative();
        int otherIntValue = otherVal.getNative();
        return (enumIntValue & otherIntValue) != 0;
    }
    
    public Boolean hasMask(int otherIntValue) {
        int enumIntValue = this.getNative();
        return (enumIntValue & otherIntValue) != 0;
    }

    public EnumSet<T> getAll(){
        return enumSet;
    }
    
    /**
     * The proxy itself reports non-maskable, whatever its enum does.
     */
    @Override
    public Boolean isMaskable() {
        return false;
    }
}
