package com.taobao.selvodor.event;

/**
 * A family member was added.
 */
public class AddNewFamilyEvent {
}
