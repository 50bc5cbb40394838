package com.taobao.selvodor.business.out;

/**
 * One blood-sugar knowledge entry.
 */
public class DiabetesKnowledgeOutData {
}
