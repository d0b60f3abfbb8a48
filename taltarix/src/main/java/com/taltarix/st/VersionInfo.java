/*
 * Holds the version parts and release date as constants and concatenates them into one label: a
 * product prefix, the four parts joined by dots, then the date.
 */
package com.taltarix.st;

class VersionInfo {
    static final String MAJOR = "3";
    static final String MINOR = "1";
    static final String MICRO = "0";
    static final String BUILD = "10";
    static final String RELEASE_DATE = "9/26/2005";
    static final String FULL_VERSION = "STJ " + MAJOR + "." + MINOR + "." + MICRO + "." + BUILD + " " + RELEASE_DATE;
}
