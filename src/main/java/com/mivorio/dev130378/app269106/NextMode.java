package com.mivorio.dev130378.app269106;

/**
 * Why a playlist moves on: the user asked (MANUAL) or the track ended (AUTOMATIC). Only an
 * automatic move repeats a single track.
 */
public enum NextMode {
    /**
     * Under ONE_TRACK repeat, MANUAL still moves on while AUTOMATIC stays.
     */
    MANUAL, AUTOMATIC
}
