/*
 * Single-constant game type with string conversions: getString gives the code form and getName the
 * display form.
 */
package com.lormeren.tranca.model;

public enum TrancaType {
    TRANCA;
    
    private TrancaType() {
    }
    
    public static String getString(TrancaType trancaType) {
        switch (trancaType) {
            case TRANCA:
            return "TRANCA";
            
            default:
            return null;
        }
    }
    
    public static String getName(TrancaType trancaType) {
        switch (trancaType) {
            case TRANCA:
            return "Tranca";
            
            default:
            return null;
        }
    }
    
    /**
     * Exact, case-sensitive match; any other text gives null, and a null argument throws
     * NullPointerException.
     */
    public static TrancaType getFromString(String trancaType) {
        if (trancaType.equals("TRANCA")) {
            return TRANCA;
        }
        return null;
    }
}
