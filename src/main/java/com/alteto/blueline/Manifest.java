/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.alteto.blueline;

public final class Manifest {
    
    public Manifest() {}
    
    public static final class permission {
        
        public permission() {}
        
        public static final String C2D_MESSAGE = "com.alteto.blueline.permission.C2D_MESSAGE";
    }
}
