/*
 * Declares AnimatorAdapter as a public class that declares no members.
 */
package com.dorvovan.myrecipes.classes.adapter;

public class AnimatorAdapter {
}
