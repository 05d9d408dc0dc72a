/*
 * Declares one compile-time string constant, C2D_MESSAGE, naming a permission.
 */
package com.dorvovan.myrecipes;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.myrecipes.permission.C2D_MESSAGE";
    }
}
