/*
 * Stages of a read, carried in Status; readData requires READING_FINISHED before it reports DONE.
 */
package com.telnovan.diebetes;

public enum  DiebetesPlusStatus {
    INITIAL_STATUS,
    GlUCOSE_METER_NOT_CONNECTED,
    POLLING_DIEBETES_DEVICE,
    COMMUNICATING,
    COMMUNICATE_FAILED,
    FINISH_COMMUNICATION,
    READING_DATA,
    READING_SN,
    READING_FINISHED,
    DONE
}
