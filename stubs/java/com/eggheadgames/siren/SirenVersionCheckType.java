package com.eggheadgames.siren;

/**
 * Stand-in for the unserved Siren library (com.eggheadgames:siren): when the version is checked.
 */
public enum SirenVersionCheckType {
    IMMEDIATELY
}
