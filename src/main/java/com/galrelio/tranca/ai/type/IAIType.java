package com.galrelio.tranca.ai.type;

/**
 * Turn logic for one bot style; the decide methods return action codes.
 */
public interface IAIType {

    /** Starts an AI type. */
    void start();

    /** Decides whether is better to buy from stock or discard. */
    int decideBuyFrom();

    /** Decides which action to take next. */
    int decideActions();

    /** Decides which card to discard. */
    int decideDiscard();

}
