package net.rensatix.selretra;

/**
 * Permission names are kept here as plain string constants for use in code.
 */
public final class Manifest {
    public static final class permission {
        /**
         * 
         * Permission Required to Receive GCM Messages
         * 
         */
        public static final java.lang.String C2D_MESSAGE="net.rensatix.selretra.permission.C2D_MESSAGE";
    }
}
