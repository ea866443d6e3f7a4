package com.eggheadgames.siren;

/**
 * Stand-in for the unserved Siren library (com.eggheadgames:siren): how a found update is offered.
 */
public enum SirenAlertType {
    FORCE, OPTION
}
