/*
 * Marker event with no fields, so its type alone is the signal.
 */
package com.taobao.selvodor.event;

public class MemberDiabetesBaseDataChangeEvent {
}
