/*
 * Holds three XML resource IDs, set in the static block and read as plain static ints.
 */
package com.gallavik.xdrop;

public final class R$xml {
    public static int data_extraction_rules;
    public static int file_provider_paths;
    public static int network_security_config;

    static {
        file_provider_paths = 2131623937;
        network_security_config = 2131623938;
        data_extraction_rules = 2131623936;
    }
}
