// Stand-in for the Adobe AIR runtime's FREInvalidObjectException (com.adobe.fre), which no registry serves.
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
}
