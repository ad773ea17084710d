/*
 * Intent action strings for requesting a single pick or a multiple pick.
 */
package com.torsarex.ehealth.utils;

public class Action {
    public static final String ACTION_PICK = "ehealth.ACTION_PICK";
    public static final String ACTION_MULTIPLE_PICK = "ehealth.ACTION_MULTIPLE_PICK";
}
