package com.eggheadgames.siren;

/**
 * Stand-in for the unserved Siren library (com.eggheadgames:siren): the language of the update dialog.
 */
public enum SirenSupportedLocales {
    AR
}
